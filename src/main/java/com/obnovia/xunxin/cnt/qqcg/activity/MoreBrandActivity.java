/*
 * Lists a store's shown brands in a pinyin-sorted list with letter section headers, a side letter
 * index and a pinned header, and opens a goods list for the brand that is tapped. BrandLoadTask
 * loads the brands off the main thread and stores them in brands, then onPostExecute passes the
 * same list to buildLetterIndex. buildLetterIndex groups the brands by the first pinyin letter,
 * with "#" for anything else, and works out each group's starting row. It then sorts the list in
 * place and wires the adapter and the index. Because the sort happens in place, the click
 * handler's brands.get(position) reads the same order that the adapter shows.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.bean.BrandBean2;
import app.store.dao.MallBrandDao;

import com.obnovia.xunxin.cnt.qqcg.GoGoodsListActivity;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.BrandListAdapter2;
import com.obnovia.xunxin.cnt.qqcg.util.BladeView;
import com.obnovia.xunxin.cnt.qqcg.util.ChineseToPinyinHelper;
import com.obnovia.xunxin.cnt.qqcg.util.PinnedHeaderListView;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreBrandActivity extends BaseSearchActivity{


    PinnedHeaderListView brandListView;
    TextView centerLetterView;//中心显示的字母
    BladeView letterIndexView;
    BrandListAdapter2 brandAdapter;
    private MallBrandDao brandManager;
    public List<BrandBean2> brands;
    /**
     * Maps each section letter to the uppercase pinyin strings of the brands in that section.
     */
    private Map<String, List<String>> letterGroups;
    private ArrayList<String> letters;//字母
    /**
     * Starting list row of each section, in the same order as letters.
     */
    private List<Integer> sectionPositions;//存放首字母的索引，即有多少个首字母
    /**
     * Section letter to starting row, used when the side index is tapped.
     */
    private Map<String, Integer> letterPositions;
    private static final String LETTER_PATTERN="^[a-z,A-Z].*$";//判断是否是大小写字母的正则表达式
    private void setupTitleBar(){
        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.gengduopinpai), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_brand);
        setupTitleBar();
        initViews();
    }

    private void initViews(){
        brandManager = new MallBrandDao();
        brandListView = (PinnedHeaderListView) findViewById(R.id.lv_brand);
        centerLetterView = (TextView) findViewById(R.id.show_letter_in_center);
        letterIndexView = (BladeView) findViewById(R.id.letter_index_view);
        // The click handler reads brands, which is only filled once this task has run.
        new BrandLoadTask().execute(0);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MoreBrandActivity.this, GoGoodsListActivity.class);
                // Passes the brand id as a string and marks the goods list as opened from a brand,
                // scoped to the current store.
                intent.putExtra("pid", brands.get(position).id+"");
                intent.putExtra("frombrand", "frombrand");
                intent.putExtra("store_id", getStoreId());
                startActivity(intent);
            }
        });

    }

    /**
     * Must run on the main thread because it sets adapters and listeners. It mutates data by
     * sorting it in place and setting each brand's code to its uppercase pinyin and its label to
     * its section.
     */
    private void buildLetterIndex(List<BrandBean2> data){
        letters = new ArrayList<String>();
        letterGroups = new HashMap<String, List<String>>();
        sectionPositions = new ArrayList<Integer>();
        letterPositions = new HashMap<String, Integer>();

        List<String> group;
        for (BrandBean2 d : data) {
            String nickName = d.getBrandName();
            String letter = ChineseToPinyinHelper.getInstance().getPinyin(nickName).toUpperCase();//获取拼音并转成大写;
            d.setCode(letter);
            String firstLetter = letter.substring(0, 1);
            //上面获取的总是首个字母的大写

            if (firstLetter.matches(LETTER_PATTERN)) {//如果是字母开头的
                if (letters.contains(firstLetter)) {//是否包含该字母
                    group = letterGroups.get(firstLetter);
                    group.add(letter);
                }
                else {

                    letters.add(firstLetter);
                    group = new ArrayList<String>();
                    group.add(letter);
                    letterGroups.put(firstLetter, group);
                }
            } else {//非字母开头的
                if (letters.contains("#")) {
                    group = letterGroups.get("#");
                    group.add(letter);
                }
                else {
                    letters.add("#");
                    group = new ArrayList<String>();
                    group.add(letter);
                    letterGroups.put("#", group);
                }

            }
            d.setLabel(firstLetter.matches(LETTER_PATTERN) ? firstLetter : "#");
        }
        // 给存放字母的List排序
        Collections.sort(letters);
        // Letters sort alphabetically, and then "#" is moved to the end so the non-letter section
        // comes last.
        if (letters.remove("#")) letters.add("#");
        // 计算每个首字母在ListView中的位置
        int position = 0;
        // The running total of section sizes gives each section's first row. With A holding 3
        // brands, B holding 2 and # holding 1, the starting rows are A at 0, B at 3 and # at 5.
        for(int i = 0; i < letters.size(); i++) {
            letterPositions.put(letters.get(i), position);//存放首字母和它在ListView中的位置
            sectionPositions.add(position);
            position += letterGroups.get(letters.get(i)).size();//循环加上每个首字母的记录条数就是它的位置
        }
        //对品牌列表中的数据根据拼音进行排序
        Collections.sort(data, new Comparator<BrandBean2>() {
            @Override
            public int compare(BrandBean2 o1, BrandBean2 o2) {
                String o1str = ChineseToPinyinHelper.getInstance().getPinyin(o1.getBrandName()).toUpperCase();
                String o2str = ChineseToPinyinHelper.getInstance().getPinyin(o2.getBrandName()).toUpperCase();
                return o1str.compareTo(o2str);
            }
        });
        //对品牌列表中的数据根据首字母是否字母进行排序，把非字母排到后面
        Collections.sort(data, new Comparator<BrandBean2>() {
            @Override
            public int compare(BrandBean2 o1, BrandBean2 o2) {
                if (o1.getLabel().contains("#")) {
                    return o2.getLabel().contains("#") ? 0 : 1;
                } else if (o2.getLabel().contains("#")) {
                    return -1;
                } else {
                    return o1.getLabel().compareTo(o2.getLabel());
                }
            }
        });

        letterIndexView.setbOnItemClickListener(new BladeView.OnbItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Letters with no brands have no entry here, so tapping them does nothing.
                if (letterPositions.get(s) != null) {
                    int position = letterPositions.get(s);
                    brandListView.setSelection(position);
                }
            }
        });

        brandAdapter = new BrandListAdapter2(this, data, letters, sectionPositions, letterGroups);//给listView设置adapter
        brandListView.setAdapter(brandAdapter);
        brandListView.setOnScrollListener(brandAdapter);
        brandListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.listview_head, brandListView, false));
    }


    public class BrandLoadTask extends AsyncTask<Integer, Integer, List<BrandBean2>> {

        @Override
        protected List<BrandBean2> doInBackground(Integer... params) {
            // Runs on a background thread and also stores the result in brands for the click
            // handler.
            brands = brandManager.getShownBrands(getStoreId());
            return brands;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<BrandBean2> buileBrands) {
            super.onPostExecute(buileBrands);
            buildLetterIndex(buileBrands);
        }

    }
}
