/*
 * Shows a grid of ActiveGoods loaded from ActiveDao with the arguments 7 and 1, and tags each item
 * with the name of its store from StoreDao. The lifecycle order matters: onCreate loads the list
 * before any view exists, onCreateView inflates rootView, and onActivityCreated binds the grid,
 * the more button and a broadcast receiver. A DownActive broadcast starts RefreshGoodsTask, which
 * reloads on a background thread and then passes the new list to the adapter on the UI thread.
 * goodsList is shared between those two threads, and shownGoods tracks the list the adapter holds
 * so clicks can look items up.
 */
package com.obnovia.xunxin.cnt.qqcg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import app.bean.ActiveGoods;
import app.bean.StoreBean;
import app.store.dao.ActiveDao;
import app.store.dao.StoreDao;

import com.obnovia.xunxin.cnt.qqcg.activity.MallGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsDetailActivity;
import com.obnovia.xunxin.cnt.qqcg.adapter.CountryGridAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

import java.util.ArrayList;
import java.util.List;

public class ActiveGoodsFragment2 extends StoreFragment
{
	/**
	 * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle always runs
	 * after it.
	 */
	View rootView;
    GridView goodsGrid;
    TextView moreButton;
	
	CountryGridAdapter adapter;
	
	/**
	 * Each loadGoods call replaces this list instead of clearing it, so this empty list only lasts
	 * until onCreate runs.
	 */
	List<ActiveGoods> goodsList = new ArrayList<ActiveGoods>();

	// The list the adapter currently holds; only touched on the UI thread.
	List<ActiveGoods> shownGoods;

	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);

        goodsGrid = (GridView)rootView.findViewById(R.id.gv_goods);
        moreButton = (TextView)rootView.findViewById(R.id.tv_more);

        moreButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                Intent intent = createStoreIntentFor(getActivity(), MallGoodsListActivity.class);
                // The list screen gets the type as a String extra, not an int.
                intent.putExtra("active_type", "7");
                startActivity(intent);
			}
        });
        
    	// The adapter and shownGoods start on the same list object, so click positions match the
    	// grid from the first tap.
    	shownGoods = goodsList;
    	adapter = new CountryGridAdapter(getActivity(), shownGoods);
    	goodsGrid.setAdapter(adapter);
    	
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive");
        // Registered on the activity here and unregistered in onDestroy; each matching broadcast
        // triggers a reload.
        getActivity().registerReceiver(receiver, filter);
        
        goodsGrid.setOnItemClickListener(new OnItemClickListener()
        {            
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Bundle bundle = new Bundle();

	            // The position indexes shownGoods, the same list the adapter holds in the same
	            // order.
	            bundle.putSerializable("ActiveBean", shownGoods.get(position));

				Intent intent = createStoreIntent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), GoodsDetailActivity.class);
				getActivity().startActivity(intent);
			}
		});
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
    	// Runs the DAO queries on the calling thread, before the view exists, so the adapter has
    	// data when it is created.
    	loadGoods();
	};
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		
        rootView = mInflater.inflate(R.layout.fragment_only_grid, null);
    	
        return rootView;
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        getActivity().unregisterReceiver(receiver);
    }

    private void loadGoods()
    {
        // Locks the fragment so the load from onCreate and a reload from RefreshGoodsTask cannot
        // interleave their writes to goodsList.
        synchronized(this)
        {
            // Only the reference changes here; the adapter keeps its previous list until
            // RefreshGoodsTask swaps the new one in on the UI thread.
            goodsList = ActiveDao.getInstance().getActivesByState(7, 1);

    		for (int i = 0; i < goodsList.size(); i++)
    		{
				// Does one store lookup per item, keyed by this fragment's store id and the item's
				// storeId, and copies the name onto the item for the grid.
				StoreBean storeBean = StoreDao.getInstance().getStore(getStoreId(), goodsList.get(i).storeId);  //店铺的所属

				goodsList.get(i).storeName = storeBean.storeName;
    		}
        }
    } 
    
    private class RefreshGoodsTask extends AsyncTask<String, String, List<String>>
    {
    	private int activeType = 0;
    	
    	public RefreshGoodsTask(int t)
    	{
    		activeType = t;
    	}
    	
		@Override
		protected List<String> doInBackground(String... params)
		{
			// Only type 4, the value the receiver passes, does any work; any other type returns
			// null at once.
			if (activeType == 4)
			{
				loadGoods();

				Activity activity = getActivity();
				// The fragment may be detached by the time the reload ends, and in that case the
				// UI update is skipped.
				if (activity == null)
				{
					return null;
				}
				activity.runOnUiThread(new Runnable()
		    	{			
		    		@Override
		    		public void run()
		    		{
		    			// Reads goodsList once so the adapter and shownGoods get the same list and
		    			// clicked positions stay in line with what is drawn.
		    			List<ActiveGoods> items = goodsList;
		    			adapter.setItems(items);
		    			shownGoods = items;
		    			adapter.notifyDataSetChanged();
		    		}
		    	});
			}

			return null;
		}
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() 
    {
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked again even though the filter lists only this one.
            if (intent.getAction().equals("com.obnovia.xunxin.cnt.qqcg.intent.action.DownActive"))
            {
            	new RefreshGoodsTask(4).execute();
            }
        }
    };
}
