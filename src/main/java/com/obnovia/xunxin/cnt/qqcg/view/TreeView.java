/*
 * Lays out a tree of TreeNode views as one vertical list of rows and opens or closes branches by
 * switching row visibility. setData links each node into its parent's children and adds the views
 * depth first, with only top-level rows visible. toggleNode sends a tap to selectNode or
 * highlightNode. selectNode highlights the row and shows its direct children, and it may first
 * close another open branch. highlightNode highlights the row and hides its whole subtree. When an
 * animation duration is set, showing and hiding add up the changed height in translationOffset,
 * and the rows below then slide from that offset back to zero. updateCounts rolls counts keyed by
 * node level up into badges.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TreeView extends LinearLayout{
    /**
     * Becomes true only through setAnimDuration with a positive duration on API 11 or later.
     */
    private boolean animating = false;
    private int animDuration;
    /**
     * Running pixel shift for the next animation: showChildren subtracts revealed heights and
     * hideChildren adds hidden ones. It is reset to 0 after each animation and in collapseNode.
     */
    private int translationOffset = 0;
    private int childIndex = 0;
    /**
     * Holds only the top-level nodes, in input order, and stays null until setData gets a
     * non-empty list.
     */
    private List<TreeNode> nodes;
    /**
     * Views of the highlighted row, kept so the next highlight can turn its marker off and its
     * text back to black.
     */
    private ImageView selectedIcon = null;
    private TextView selectedText = null;
    /**
     * The node whose branch selectNode last opened, used to decide which branch to close when
     * another node is chosen.
     */
    private TreeNode selectedNode = null;
    
    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation stacks the node views as rows in the order they were added.
        setOrientation(VERTICAL);
    }
    
    
    /**
     * Shows each hidden child of parent and marks it shown. When animating it subtracts each
     * child's height from translationOffset. Returns true whenever parent has children, even if
     * all were already visible.
     */
    private boolean   showChildren(TreeNode parent, boolean recurse) {
		if (parent.getChildren().size() > 0) {
		    final List<TreeNode> children = parent.getChildren();
		    for (TreeNode child : children) {
		
		        final View view = child.getView();
		
		        // A shown child is already visible, so it and its whole subtree are skipped.
		        if (child.shown)
		            continue;
		
		        // Advances past each revealed row; animateItemsIn replaces this value when a next
		        // sibling exists.
		        childIndex++;
		
		        view.setVisibility(View.VISIBLE);
		        child.shown = true;
		        if (animating)
		            translationOffset -= child.getHeight();
		        // A newly revealed child starts collapsed, so the first toggleNode on it opens it.
		        child.collapsed = true;
		        
		        // selectNode always passes false here, so only direct children appear and deeper
		        // levels stay hidden.
		        if (recurse)
		            showChildren(child, true);             
		    }
		
		    return true;
		}
		return false;
    }
    
    
    
    /**
     * Gives the node's view fixed LayoutParams from the node's width and height and appends it as
     * the last row. It then recurses, so every parent row comes before all of its descendants.
     */
    private void layoutNode(TreeNode n) {
        final View child = n.getView();
        final LayoutParams lp = new LayoutParams(n.getWidth(), n.getHeight());
        child.setLayoutParams(lp);

        // Removing first moves an already attached view to the end; addView would throw if the
        // view still had a parent.
        removeView(child);
        addView(child);
        
        // Only nodes without a parent start visible; every other node starts GONE with shown
        // false.
        if (n.getParent() != null) {
            child.setVisibility(View.GONE);
            n.shown = false;
        }
        else {
            child.setVisibility(View.VISIBLE);
            n.shown = true;
        }

        final List<TreeNode> children = n.getChildren();
        if (children.size() > 0)
        {
            for  (TreeNode node : children) {
                layoutNode(node);               
            }
        }
    }
    /**
     * Null or empty input returns at once and leaves any earlier tree in place. Example: for input
     * [A, B whose parent is A, C], nodes becomes [A, C], B is appended to A's children, and the
     * rows are A, B (hidden), C.
     */
    public void setData(List<TreeNode> topLevelNodes, int visibleLevel) {
        if (topLevelNodes == null || topLevelNodes.size() == 0)
            return;

        buildTree(topLevelNodes);
        final int nodeCount = nodes.size();
        
        for (int i = 0; i < nodeCount; i++)
            layoutNode(nodes.get(i));
    }
    /**
     * Sibling order follows input order, and a child is appended to its parent's existing children
     * list, which must not be null.
     */
    private void buildTree(List<TreeNode> nodes) {
        this.nodes = new ArrayList<TreeNode>(8);
        for (TreeNode n : nodes) {
            if (n.getParent() == null) 
                this.nodes.add(n);
            else {
                final List<TreeNode> childrenList = n.getParent().getChildren();
                childrenList.add(n);
            }
        }
    }
    /**
     * Hides every descendant of f at any depth without animating, so the accumulated offset is
     * discarded.
     */
    public void collapseNode(TreeNode f) {
        // collapsed == true makes the next toggleNode call open this node again.
        f.collapsed = true;
        childIndex = indexOfChild(f.getView())+1;
        boolean animate = hideChildren(f, true);
        if (animating && animate)
            translationOffset = 0;
	   
    }
    
    /**
     * Follows parent links up to the top-level ancestor and returns f itself when it has no
     * parent.
     */
    public TreeNode rootOf(TreeNode f) {
        TreeNode rv = f;
        
        while (rv.getParent() != null)
            rv = rv.getParent();
        
        return rv;
    }
    /**
     * Returns false for null or empty children and true otherwise, even when no child was visible.
     */
    private boolean hideChildren(TreeNode parent, boolean recurse) {
        if (parent.getChildren() == null || parent.getChildren().size() <= 0)
            return false;
        
        final List<TreeNode> children = parent.getChildren();
        for (TreeNode child : children) {
            // Every child is marked collapsed, including ones already hidden, so any of them
            // reopens on its next toggle.
            child.collapsed = true;
            final View view = child.getView();

            // A hidden child is skipped together with its subtree, which relies on hidden nodes
            // having only hidden descendants.
            if (!child.shown)
                continue;                        
            
            // Descendants are hidden before the child itself, so the offset covers the whole
            // visible subtree. Example: a 40px child with two shown 40px grandchildren adds 120.
            if (recurse) {            
                hideChildren(child, true);
            }
            
            child.shown = false;
            
            if (animating) {
                translationOffset += child.getHeight();
            }
            
            view.setVisibility(View.GONE);
        }
        
        return true;
    }
    

    /**
     * Needs setData to have run. When nothing is highlighted yet, it clears the marker on the
     * first top-level row; otherwise it clears the remembered row. It then highlights f and opens
     * f's direct children, closing the previous branch where the depth rules below say so.
     */
    public void selectNode(TreeNode f) {
        if (selectedIcon == null){
            ((ImageView)nodes.get(0).view.findViewById(R.id.clicked)).setVisibility(View.GONE);
            ((TextView)nodes.get(0).view.findViewById(R.id.tv)).setTextColor(Color.BLACK);
        }else{
            selectedIcon.setVisibility(View.GONE);
            selectedIcon = null;
            selectedText.setTextColor(Color.BLACK);
            selectedText = null;
        }
        
        ImageView iconView = (ImageView)f.view.findViewById(R.id.clicked);
        iconView.setVisibility(View.VISIBLE);
        TextView clickText = (TextView)f.view.findViewById(R.id.tv);
        clickText.setTextColor(Color.WHITE);
        selectedIcon = iconView;
        selectedText = clickText;
        
        
        // A top-level tap closes the whole tree of the previously opened node when that node lies
        // elsewhere. Tapping the same node again only re-shows its children.
        if (f.getDepth() == 0)
        {
            if (selectedNode == null) {
                childIndex = indexOfChild(f.getView());
                boolean animate = showChildren(f, false);               
                if (animating && animate) {
                    animateItemsIn(f);
                }
                selectedNode = f;
            } else {
                if (selectedNode != f) {
                    TreeNode       top = rootOf(selectedNode);
                    collapseNode(top);
                    selectedNode = null;
                    
                    childIndex = indexOfChild(f.getView());
                    boolean animate = showChildren(f, false);               
                    if (animating && animate) {
                        animateItemsIn(f);
                    }              
                    selectedNode = f;
                } else {
                    childIndex = indexOfChild(f.getView());
                    boolean animate = showChildren(f, false);               
                    if (animating && animate) {
                        animateItemsIn(f);
                    }
                }
            }
        }
        else {
            // With no opened node, a tap below the top level only moves the highlight and opens
            // nothing.
            if (selectedNode != null) {
                if (selectedNode == f)
                {
                    childIndex = indexOfChild(f.getView());
                    boolean animate = showChildren(f, false);               
                    if (animating && animate) {
                        animateItemsIn(f);
                    }
                }
                else
                {
                    // Moving between depth-1 nodes closes the previously opened one before opening
                    // f.
                    if (selectedNode.getDepth() == 1 && f.getDepth() == 1) {
                        collapseNode(selectedNode);
                        selectedNode = null;
                        
                        childIndex = indexOfChild(f.getView());
                        boolean animate = showChildren(f, false);               
                        if (animating && animate) {
                            animateItemsIn(f);
                        }               
                        selectedNode = f;
                    }
                    else if (selectedNode.getDepth() == 2 && f.getDepth() == 1) {
                        collapseNode(selectedNode.getParent());
                        selectedNode = null;
                        
                        childIndex = indexOfChild(f.getView());
                        boolean animate = showChildren(f, false);               
                        if (animating && animate) {
                            animateItemsIn(f);
                        }
                        selectedNode = f;
                    }
                    else {
                        childIndex = indexOfChild(f.getView());
                        boolean animate = showChildren(f, false);               
                        if (animating && animate) {
                            animateItemsIn(f);
                        }            
                        selectedNode = f;
                    }                               
                }
            }        	
        }
 
        
        
        
    }
    /**
     * Both branches leave f highlighted; the else branch first clears the previously highlighted
     * row. f's whole subtree is then hidden, and the rows below slide up when animating.
     */
    public void highlightNode(TreeNode f) {
        if (selectedIcon == null){
            ImageView iconView = (ImageView)f.view.findViewById(R.id.clicked);
            iconView.setVisibility(View.VISIBLE);
            TextView clickText = (TextView)f.view.findViewById(R.id.tv);
            clickText.setTextColor(Color.WHITE);
            selectedIcon = iconView;
            selectedText = clickText;
        }else{
            selectedIcon.setVisibility(View.GONE);
            selectedIcon = null;
            selectedText.setTextColor(Color.BLACK);
            selectedText = null;
            ImageView iconView = (ImageView)f.view.findViewById(R.id.clicked);
            iconView.setVisibility(View.VISIBLE);
            TextView clickText = (TextView)f.view.findViewById(R.id.tv);
            clickText.setTextColor(Color.WHITE);
            selectedIcon = iconView;
            selectedText = clickText;
        }
    	
        childIndex = indexOfChild(f.getView())+1;
        boolean animate = hideChildren(f, true);
        if (animating && animate)
            animateItemsOut(f);   	
    }
    
    /**
     * Hiding rows already moved the rows below upward. Each row from the next sibling of the
     * closed branch to the end is pushed back down by the positive offset, then animated to 0, so
     * the rows appear to slide up.
     */
    @SuppressLint("NewApi")
	private void animateItemsOut(TreeNode parent) {
        final TreeNode sibling = nextSibling(parent);      
        if (sibling != null)
            childIndex = indexOfChild(sibling.getView());

        // Without a following row nothing is animated, for example when the closed branch ends the
        // list.
        if (sibling != null && childIndex >= 0 && childIndex < getChildCount()) {
            int index = childIndex;
            View firstView = getChildAt(index);
            firstView.setTranslationY(translationOffset);
            
            ObjectAnimator first = ObjectAnimator.ofFloat(firstView, "translationY", 0);
            first.setDuration(animDuration);
            AnimatorSet group = new AnimatorSet();
            
            for (int i = index; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.setTranslationY(translationOffset);
                ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", 0);
                animation.setDuration(animDuration);
                // Pairing every animator with the first one makes them all start together when the
                // set starts.
                group.play(first).with(animation);
            }
            group.start();
            
             
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,TranslateAnimation.ABSOLUTE, 0,TranslateAnimation.ABSOLUTE, 0,TranslateAnimation.ABSOLUTE, 0); 
            animation.setFillAfter(false); 
            animation.setFillBefore(true);
            animation.setDuration(animDuration); 

            for (int i = 1; i < index; i++) {
            	getChildAt(i).startAnimation(animation);
            }
        }
        
        // Cleared even when nothing animated, so the next show or hide starts counting from zero.
        translationOffset = 0;
    }
	
	@SuppressLint("NewApi")
	private void animateItemsIn(TreeNode parent) {
        final TreeNode sibling = nextSibling(parent);      
        if (sibling != null)
            childIndex = indexOfChild(sibling.getView());
        if (sibling != null && childIndex >= 0 ) {
            View firstView = sibling.getView();
            firstView.setTranslationY(translationOffset);
            
            ObjectAnimator first = ObjectAnimator.ofFloat(firstView, "translationY", 0);
            first.setDuration(animDuration);
            AnimatorSet group = new AnimatorSet();
            
            for (int i = childIndex+1; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.setTranslationY(translationOffset);
                ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", 0);
                animation.setDuration(animDuration);
                group.play(first).with(animation);
            }
            group.start();
           
        }
        
        translationOffset = 0;
    }
    
    // Next node after t among its siblings, falling back to the parent's next sibling.
    private TreeNode nextSibling(TreeNode t) {
        // Siblings are matched by identity. Top-level nodes are searched in nodes, and null means
        // t and all its ancestors are last among their siblings.
        TreeNode parent = t.getParent();
        final List<TreeNode> sibling_nodes = parent == null ? nodes : t.getParent().getChildren();
        
        for (int sibling = 0; sibling < sibling_nodes.size(); sibling++)
            if (sibling_nodes.get(sibling) == t && sibling < (sibling_nodes.size()-1))
                return sibling_nodes.get(sibling+1);

        if (parent != null)
            return nextSibling(parent);
        
        return null;
    }
    
    public void setAnimDuration(int ms) {
        // A duration of zero or less, or an API level below 11, turns animation off and keeps the
        // old animDuration.
        if (ms <= 0)
            animating = false;
        else if (Build.VERSION.SDK_INT < 11)                    
            animating = false;            
        else {
            animDuration = ms;
            animating = true;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean z) {           
        super.onWindowFocusChanged(z);
    }  
    
    /**
     * Linear scan comparing views by identity; returns -1 when the node's view is not a row of
     * this layout.
     */
    public int indexOfNode(TreeNode node)
    {
        int rc = -1;
        for ( int i = 0; i<getChildCount();i++)
        {
            if (getChildAt(i) == node.getView())
            {
                rc = i;
                break;
            }
        }
        return rc;
    }
    
    
    
    /**
     * A collapsed flag opens the node through selectNode; otherwise highlightNode closes it.
     */
    public void toggleNode(TreeNode t) {
        // Example: a child revealed by showChildren has collapsed true, so the first tap opens it
        // and the flip leaves false; the second tap closes it and the flip restores true.
        if (t.collapsed)
            selectNode(t);
        else
            highlightNode(t);
        
        // Applied after the calls above, which may already have written collapsed. Leaves stay
        // true, so every tap on a leaf goes through selectNode.
        if (t.getChildren().size() != 0)
            t.collapsed = !t.collapsed;
        else
            t.collapsed = true;
    }
    
    /**
     * Runs highlightNode on each top-level node in order, which hides every subtree and leaves the
     * highlight on the last top-level row.
     */
    public void collapseAll() {
        if (nodes == null)
            return;
        final int size = nodes.size();
        
        for (int i = 0; i < size; i++) {
            TreeNode f = nodes.get(i);
            highlightNode(f);
        }           
    }
    
    /**
     * A top-level node with level 0 or -1 is skipped in the first pass. For every other top-level
     * node, its badge adds its own count, its children's counts and its grandchildren's counts;
     * deeper levels are not read. Keys are the node's level written in decimal.
     */
    public void updateCounts(ConcurrentHashMap<String, Integer> counts)
    {
        if (nodes == null)
            return;
        
        // Serialises concurrent calls on this view. Any exception abandons the update and can
        // leave some badges already changed.
        synchronized (this) 
        {        	
        	try{
        		if(nodes == null)
                	return;
                Iterator <TreeNode> iter = nodes.iterator();
                int  cinc = 0;
                while (iter.hasNext())
                {
                    TreeNode parentNode = iter.next();
                    
                    if( ((parentNode.getLevel() == 0) || ((parentNode.getLevel() == -1)) ))
                        continue;
                        
                    int count = 0;
                    
                    if (counts.containsKey(parentNode.getLevel()+""))
                        count = counts.get(parentNode.getLevel()+"");
                    
                    if (( parentNode.getChildren() != null) && ( parentNode.getChildren().size() > 0))
                    {
                        Iterator<TreeNode> iter2 = parentNode.getChildren().iterator();
                        
                        while (iter2.hasNext())
                        {
                            TreeNode child = iter2.next();
                            
                            int cc = 0;
                             
                            if (counts.containsKey(child.getLevel()+""))                          
                                cc = counts.get(child.getLevel()+"");
                                
                            if (( child.getChildren() != null) && ( child.getChildren().size() > 0))
                            {
                                Iterator<TreeNode> iter3 = child.getChildren().iterator();
                                
                                while (iter3.hasNext())
                                {
                                    TreeNode gchild = iter3.next();
                                    
                                    int gcc = 0;
                                
                                    if (counts.containsKey(gchild.getLevel()+""))
                                    {
                                        gcc = counts.get(gchild.getLevel()+"");
                                    }
                                    
                                    gchild.setBadge(gcc);
                                    cc+=gcc;    
                                }
                            }
                            
                            child.setBadge(cc);
                            count += cc;                            
                        }
                    }
                    
                    parentNode.setBadge(count);
                    cinc += count; 
                }
                
                // Counts under keys "0" and "-1" belong to no regular node and are summed
                // separately.
                Iterator<Map.Entry<String, Integer>> it = counts.entrySet().iterator();
                int orphan = 0;
                
                while ( it.hasNext())
                {
                    Map.Entry<String, Integer>  e = it.next();
                    
                    String k = e.getKey();
                    Integer vo = e.getValue();
                    
                    int v=0;
                    if ( vo != null)
                        v = vo.intValue();
                    
                    if(k.equalsIgnoreCase("0") ||  k.equalsIgnoreCase("-1") )
                         orphan += v;
                }
                        
                Iterator<TreeNode> nodeIter = nodes.iterator();
                while (nodeIter.hasNext())
                {
                    TreeNode parent = nodeIter.next();
                    
                    // Only the first top-level node with level -1 receives the orphan sum.
                    if (parent.getLevel() == -1)
                    {
                        parent.setBadge(orphan);
                        break;
                    }
                }
                
                cinc += orphan;
                
                nodeIter = nodes.iterator();
                
                while ( nodeIter.hasNext())
                {
                    TreeNode rparent = nodeIter.next();
                    
                    // The first top-level node with level 0 gets the grand total. Example: counts
                    // {"5":2, "6":3, "0":1} with a level-5 node whose child has level 6 gives the
                    // child 3, the parent 5, and the level-0 node 6.
                    if (rparent.getLevel() == 0)
                    {
                        rparent.setBadge(cinc);
                        break;
                    }
                }
        	}catch(Exception e){
        		return;
        	}
        }
        
    }
}
