/*
 * A LinearLayout that builds its children from a LinearAdapter, with no view reuse. setAdapter
 * hands the adapter changedIF so the adapter can ask for a rebuild. Each rebuild removes all
 * children, adds one view per item and sets a click handler that passes the view, item and
 * position to the listener.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout{
	
	private LinearAdapter adapter;
	private OnItemClickListener onItemClickListener;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdapter(LinearAdapter adapter){
		this.adapter=adapter;
		// The adapter must not be null here.
		this.adapter.setNotifyDataSetChangedIF(changedIF);
		removeAllViews();
		bindView();
	}
	
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
	
	private void bindView(){
		if (adapter!=null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				final View v=adapter.getView(i);
				final int position=i;
				// The item and position are captured at bind time, so a click reports the values
				// from the last rebuild.
				final Object obj=adapter.getItem(i);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is looked up on each click, so one set after binding still
						// receives clicks.
						if (onItemClickListener != null) {
                            onItemClickListener.onItemClicked(v, obj, position);
                        }
					}
				});
				addView(v);
			}
		}
	}
	
	/**
	 * The callback the adapter calls after its data changes; it rebuilds every child.
	 */
	public MNotifyDataSetChangedIF changedIF=new MNotifyDataSetChangedIF() {
		@Override
		public void changed() {
			removeAllViews();
			bindView();
		}
	};
	
    public interface OnItemClickListener {
        void onItemClicked(View view, Object obj, int position);
    }
    
    public interface MNotifyDataSetChangedIF {
        void changed();
    }
}
