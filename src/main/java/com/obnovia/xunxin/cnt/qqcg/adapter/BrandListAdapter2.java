/*
 * Backs a sectioned brand list whose current section title stays pinned at the top of a
 * PinnedHeaderListView. Sections come from the constructor as sectionNames, the ascending start
 * positions in sectionPositions, and sectionCounts, whose list size per name is that section's row
 * count. getView shows the letter on a section's first row and hides the divider on its last.
 * Scrolling drives the pinned header through getPinnedHeaderState and configurePinnedHeader. Every
 * lookup goes through getSectionForPosition and getPositionForSection.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.PinnedHeaderListView;

import app.bean.BrandBean2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BrandListAdapter2 extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener
{
	private Context context;
	private List<BrandBean2> items;
	private List<String> sectionNames;
	private List<Integer> sectionPositions;
	private LayoutInflater inflater;
	/**
	 * Keyed by section name. Only each list's size is read, as the number of rows in that section.
	 */
	Map<String, List<String>> sectionCounts;
	
    /**
     * This class only ever assigns -1 here, so getPinnedHeaderState recomputes for every p >= 0.
     */
    private int pinnedPosition = -1;
    
    public BrandListAdapter2(Context context)
    {
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    }
    
    public BrandListAdapter2(Context context, List<BrandBean2> items, List<String> sectionNames,
							 List<Integer> sectionPositions, Map<String, List<String>> sectionCounts) {
		super();

		this.context = context;
		this.items = items;
		this.sectionNames = sectionNames;
		this.sectionPositions = sectionPositions;
		this.inflater = LayoutInflater.from(context);
		this.sectionCounts=sectionCounts;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	class ViewHolder{
		TextView showLetter;
		TextView brandName;
		TextView lineView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listview_item, null);
			holder = new ViewHolder();
			holder.showLetter = (TextView)convertView.findViewById(R.id.show_letter);
			holder.brandName = (TextView)convertView.findViewById(R.id.brandname);
			holder.lineView = (TextView)convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		BrandBean2 brandBean = items.get(position);
		holder.brandName.setText(brandBean.getBrandName());
		
		// A row is a section's first when its position equals that section's start. With starts
		// [0, 4, 9], rows 0, 4 and 9 show their letter.
		int section = getSectionForPosition(position);
		int positionForSection = getPositionForSection(section);
		//组首item
		if(position == positionForSection)
		{
			holder.showLetter.setVisibility(View.VISIBLE);
			holder.showLetter.setText(brandBean.getLabel());
		}
		else
		{
			holder.showLetter.setVisibility(View.GONE);
		}

		// Hides the divider on a section's last row. A section that starts at 4 with 5 entries
		// ends at 4 + 5 - 1 = 8.
		if(position == (positionForSection + sectionCounts.get((String) getSections()[section]).size()-1)){
			holder.lineView.setVisibility(View.GONE);
		}
		else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	
	@Override
	public int getPinnedHeaderState(int p)
	{
		if(p < 0)
        {
            return 0;
        }
		
        if (pinnedPosition == -1 || pinnedPosition != p)
        {
            pinnedPosition = -1;//now we need the pinnedPosition be invalid.
            //is there a new pinned Position
            int realPosition = p;
            //一个section的最后一个位置
            int nextSectionPosition = getPositionForSection(getSectionForPosition(realPosition) + 1);
            if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1)
            {
                return 2;
            }
            else
            {
                return 1;
            }
        }
        return 0;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha)
	{
		int section = getSectionForPosition(position);
		// A position outside the list gives section -1, which leaves the header text unchanged.
		if (getSections().length > section && section >= 0)
		{
			String title = (String)getSections()[section];
			((TextView)header.findViewById(R.id.friends_list_header_text)).setText(title);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The pinned header is repositioned only while this adapter receives the list's scroll
		// callbacks.
		if(view instanceof PinnedHeaderListView)
		{
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public int getSectionForPosition(int position)
	{
		//get index by element, if not found get it's insert position
		if(position < 0 || position >= getCount())
		{
			return -1;
		}
		// binarySearch needs sectionPositions in ascending order. On a miss it returns -(insertion
		// point) - 1, so -index - 2 is the section that starts before the position. With starts
		// [0, 4, 9], position 6 gives -3 and then section 1.
		int index = Arrays.binarySearch(sectionPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		if(sectionIndex >= 0 && sectionIndex < sectionNames.size())
		{
			return sectionPositions.get(sectionIndex);
		}
		return -1;
	}

	@Override
	public Object[] getSections()
	{
		return sectionNames.toArray();
	}

}
