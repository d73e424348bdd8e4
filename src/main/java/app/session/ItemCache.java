/*
 * Lazily created singleton that holds a caller-supplied list of sales items in memory; a sales
 * repository is created during construction.
 */
package app.session;

import android.content.Context;

import app.bean.Notice;
import app.bean.SalesBean;
import app.store.dao.SalesDao;

import java.util.List;

/**
 * 商品列表缓存的单例持有者
 */
public class ItemCache
{
	private List<SalesBean> items;
	private static ItemCache instance;
	private SalesDao itemRepo = null;
	private Context context = null;

	public ItemCache()
	{
		itemRepo = new SalesDao();
	}

	public static ItemCache getInstance()
	{
		if (instance == null)
		{
			instance = new ItemCache();
		}
		return instance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public List<SalesBean> getItems()
	{
		// Null until setItems is called, because nothing in this class fills the list.
		return items;
	}

	public void setItems(List<SalesBean> items)
	{
		this.items = items;
	}

	public List<Notice> loadItems(String session)
	{
		// The constructor always sets itemRepo, so this fallback runs only if the field is cleared
		// elsewhere; the method returns null in every case.
		if (itemRepo == null)
		{
			itemRepo = SalesDao.getInstance();
		}
		return null;
	}

}
