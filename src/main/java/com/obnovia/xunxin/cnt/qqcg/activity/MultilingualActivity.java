/*
 * Lets the user pick the app language from a fixed list, stores the choice in the "language"
 * preferences file and restarts the main screen so the choice takes effect. onCreate builds the
 * list from the saved "lang" value, then sets up the title bar and the list. Tapping a row only
 * moves the selection in memory; nothing is written until the save action in the title bar runs.
 * Saving writes the chosen code, switches the resource locale and relaunches the app's main
 * activity in a cleared task.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.bean.LanguageBean;
import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.LanguageAdapter;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultilingualActivity extends BaseSearchActivity {
    ListView listView;
    LanguageAdapter adapter;
    SharedPreferences prefs;
    /**
     * Holds four entries in a fixed order. selectedIndex indexes into this list, so position 0 is
     * the entry with no language code.
     */
    List<LanguageBean> languages = new ArrayList<LanguageBean>();
    /**
     * Stays 0 when the saved code matches none of the four entries, so an unknown stored value
     * falls back to the first entry, although no entry is then flagged as selected.
     */
    int selectedIndex = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multilingual_activity);
        prefs = getSharedPreferences("language",
                MODE_PRIVATE);
        loadLanguages();
        setupTitleBar();
        setupList();
    }

    private void loadLanguages() {
        // An empty string here means no code has been saved yet, which marks the first entry.
        // Matching ignores case, so a stored "EN" selects English: selectedIndex becomes 3 and
        // entry 3 gets isSelect = 1.
        String lg = prefs.getString("lang", "");

        LanguageBean languageBean = new LanguageBean();
        if (lg.equalsIgnoreCase("")) {
            languageBean.isSelect = 1;
            selectedIndex = 0;
        }
        // The first entry gets no lang value, which the save handler treats as "use the def_lang
        // preference".
        languageBean.name = getString(R.string.gensuixitong);
        languages.add(languageBean);

        languageBean = new LanguageBean();
        if (lg.equalsIgnoreCase("zh_CN")) {
            languageBean.isSelect = 1;
            selectedIndex = 1;
        }
        languageBean.name = "简体中文";
        languageBean.lang = "zh_CN";
        languages.add(languageBean);

        languageBean = new LanguageBean();
        if (lg.equalsIgnoreCase("zh_TW")) {
            languageBean.isSelect = 1;
            selectedIndex = 2;
        }
        languageBean.name = "繁体中文";
        languageBean.lang = "zh_TW";

        languages.add(languageBean);

        languageBean = new LanguageBean();
        if (lg.equalsIgnoreCase("en")) {
            languageBean.isSelect = 1;
            selectedIndex = 3;
        }
        languageBean.name = "English";
        languageBean.lang = "en";
        languages.add(languageBean);
    }

    private void setupTitleBar() {
        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.duoyuyan),
                Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightText(getString(R.string.baocun), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Writes the code of the entry selected now, which may differ from the one
                    // marked when the screen opened.
                    editor.putString("lang", languages.get(selectedIndex).lang);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Resources resources = getResources();// 获得res资源对象
                Configuration config = resources.getConfiguration();// 获得设置对象
                DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
                Locale locale = null;
                // For the entry without a code, the locale comes from the "def_lang" preference,
                // which defaults to "zh_CN". Codes use underscores but language tags need hyphens,
                // so "zh_TW" becomes "zh-TW" before Locale.forLanguageTag.
                if (StringUtils2.isEmptyOrNull(languages.get(selectedIndex).lang)) {
                    String def_lang = prefs.getString("def_lang", "zh_CN");
                    locale = Locale.forLanguageTag(def_lang.replace('_', '-'));
                } else {
                    locale = Locale.forLanguageTag(languages.get(selectedIndex).lang.replace('_', '-'));
                }
                config.locale = locale;
                // Updates the shared Resources configuration. Activities already created keep
                // their old text, which is why the other screens are closed and the main screen is
                // restarted below.
                resources.updateConfiguration(config, dm);

                XunXinApplication.getInstance().finishActivitiesExcept(
                        RetainedActivity.class);

                // Channel type 2 with store type 0 relaunches MainBaseStoreActivity; every other
                // combination relaunches MainActivity. Both intents carry the store id and
                // NEW_TASK | CLEAR_TASK, so the new main screen starts in a fresh task with the
                // new locale.
                if (AccountManager2.getInstance().getChannelType() == 2
                        && AccountManager2.getInstance().getStoreType() == 0) {
                    Intent intent = newStoreIntent(getStoreId());
                    intent.setClass(MultilingualActivity.this,
                            MainBaseStoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {
                    Intent intent = newStoreIntent(getStoreId());
                    intent.setClass(MultilingualActivity.this,
                            MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    XunXinApplication.getInstance().finishActivitiesExcept(
                            RetainedActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new LanguageAdapter(this, languages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clears the flag on the old selection before setting the new one, so after a tap
                // exactly one entry is flagged. Tapping the row already selected clears and then
                // sets the same flag.
                languages.get(selectedIndex).isSelect = 0;
                languages.get(position).isSelect = 1;
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
