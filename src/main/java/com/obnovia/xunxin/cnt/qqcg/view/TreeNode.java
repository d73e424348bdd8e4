/*
 * Node in a tree of list rows. It holds its row view, an optional badge text view, a parent link,
 * a child list, and collapsed and shown flags. Depth is counted by walking parent links. Height
 * and width fall back to set defaults until the view has a laid-out size.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.view.View;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点
 */
public class TreeNode
{
	private int level;//所在的层级
	private TextView badgeTv;//消息角标
	private List<TreeNode> children = new ArrayList<TreeNode>(0);//子节点
	private TreeNode parent;//父节点
	private int defaultWidth;
	private int defaultHeight;
	public boolean collapsed = true;//节点是否收起
	public boolean shown = false;//条目是否显示
	public View view;//条目视图
	public TreeNode()
	{
	}
	/**
	 * Counts above 99 show "...", 1 to 99 show the number, and 0 or below hide the badge and set
	 * its text to "0". badgeTv is set only by the three-argument constructor.
	 */
	public void setBadge(int count)
	{
		if(count > 0)
		{
			badgeTv.setVisibility(View.VISIBLE);
			if(count > 99) {
				badgeTv.setText("...");
			} else {
				badgeTv.setText(count + "");
			}
		}
		else
		{
			badgeTv.setVisibility(View.GONE);
			badgeTv.setText("0");
		}
	}
	public int getLevel() {
		return level;
	}
	public int getDepth()
	{
		// Trace: a grandchild of the root walks two parents and returns 2; a root returns 0.
		int depth = 0;
		TreeNode t = this.parent;
		while (t != null) {
			depth ++;
			t = t.getParent();
		}
		return depth;
	}
	public TreeNode getParent() {
		return parent;
	}
	public View getView()
	{
		if(view != null)
		{
			view.setPadding(getDepth()*0, 0, 0, 0);
		}
		return view;
	}
	public int getHeight()
	{
		// A view that has not been laid out reports 0, so the default is returned instead.
		if(view != null && view.getHeight() != 0)
		{
			return view.getHeight();
		}
		else
		{
			return defaultHeight;
		}
	}
	public int getWidth()
	{
		if(view != null && view.getWidth() != 0)
		{
			return view.getWidth();
		}
		else
		{
			return defaultWidth;
		}
	}
	public void setLevel(int level)
	{
		this.level = level;
	}
	public void setDefaultWidth(int defaultWidth)
	{
		this.defaultWidth = defaultWidth;
	}
	public void setDefaultHeight(int defaultHeight)
	{
		this.defaultHeight = defaultHeight;
	}
	public TreeNode(int level, View v, TreeNode p)
	{
		this.level = level;
		this.view=v;
		// If v has no num_tv child, badgeTv is null and setBadge throws.
		this.badgeTv = (TextView)v.findViewById(R.id.num_tv);
		this.parent = p;
	}
	public void setView(View v)
	{
		this.view=v;
	}
	public void setParent(TreeNode p)
	{
		this.parent=p;
	}
	public List<TreeNode> getChildren()
	{
		// Returns the live list; adding a child here does not set that child's parent.
		return children;
	}
}
