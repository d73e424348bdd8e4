/*
 * Holds one notice read from a JSON object, whose figure field is itself a JSON array of entries
 * with url, goodid and text keys. parseNoticeFigure turns that array into three lists that line up
 * by index. The getters for urls, texts and goodIds run it lazily the first time their list is
 * empty. getTexts and getGoodIds then pad their lists to the length of urls, and toJsonArray
 * builds url and text entries back from the lists.
 */
package app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils2;

/**公告
 */
public class Notice implements Serializable {
    public String beanName="NoticeBean";

    public int noticeId=0;
    /**
     * Keeps -1 when notice_type is absent or null in the JSON.
     */
    public int noticeType=-1;
    public String title="";
    public int createTime=0;
    public String content="";
    public String voiceUrl="";
    public int voiceLength=0;
    public int reserved=0;
    public int storeId=0;
    /**
     * JSON array text such as [{"url":"a.jpg","text":"hi","goodid":"7"}]; the constructor only
     * stores it, and it is parsed on demand.
     */
    public String noticeFigure="";
    //图片信息
    public List<String> urls=new ArrayList<>();
    /**
     * Parallel to urls: once parseNoticeFigure has run, entry i here and in goodIds belongs to
     * entry i of urls.
     */
    public List<String> texts=new ArrayList<>();
    public List<String> goodIds=new ArrayList<>();
    //语音是否自动播放
    public int voiceAutomatic=0;

    public int spare=0;
    public String noticeImg="";
	public String noticeWebUrl="";

    public Notice(){

    }

    /**
     * Empties urls in place and drops the figure text; texts and goodIds keep their contents, so a
     * later getTexts still returns the old captions.
     */
    public void clear(){
        if (urls!=null){
            urls.clear();
        }
        if (noticeFigure!=null){
            noticeFigure=null;
        }
    }

    public List<String> getTexts(){
        if (texts.size()==0 || texts==null){
            try {
                parseNoticeFigure();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Never hands back an empty list: with no captions and no urls a single blank is added, so
        // an empty figure yields [" "].
        if ((texts.size()==0 || texts==null) && urls.size()==0){
            texts.add(" ");
        }

        // Pads with blanks so texts is at least as long as urls, e.g. 3 urls and 1 text give that
        // text plus 2 blanks.
        while (texts.size()<urls.size()){
            texts.add(" ");
        }
        return texts;
    }

    public List<String> getUrls(){
        if (urls.size()==0 || urls==null){
            try {
                // Takes the returned list, which is the freshly filled urls after a parse or a new
                // empty list when the figure text is empty.
                urls=parseNoticeFigure();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * For [{"url":"a"},{"url":"b","goodid":"7","text":"x"}] it gives urls [a, b], goodIds ["0",
     * "7"] and texts [" ", "x"]; an empty JSON array leaves the existing lists untouched.
     */
    public List<String>  parseNoticeFigure() throws JSONException {
        if (!StringUtils2.isEmptyOrNull(noticeFigure)) {
            JSONArray jsonArray = new JSONArray(noticeFigure);
            int length = jsonArray.length();

            //长度大于0 ,把用于存储的list重新设为new
            if (length>0){
                // New lists rather than clear(), so a list a caller already holds keeps its old
                // entries.
                urls=new ArrayList<>();
                texts=new ArrayList<>();
                goodIds=new ArrayList<>();
            }

            for (int i = 0; i < length; i++) {


                JSONObject obj = jsonArray.getJSONObject(i);
				// An entry without url makes getString throw JSONException, leaving the lists
				// filled only up to the previous entry.
				urls.add(obj.getString("url"));
                // A missing, null or empty goodid becomes "0", and a missing or empty text becomes
                // a single space, so all three lists grow together.
                if (!obj.isNull("goodid") && obj.getString("goodid").length()>0){
                    goodIds.add(obj.getString("goodid"));
                }else{
                    goodIds.add("0");
                }

                if (!obj.isNull("text") && obj.getString("text").length()>0) {
                    String text = obj.getString("text");
                    texts.add(text);
                } else {
                    texts.add(" ");
                }
            }

        }
        else{
            return new ArrayList<>();
        }
        return urls;
    }

    /**
     * Same pattern as getTexts with "0" as filler: parse when empty, return ["0"] when there are
     * neither ids nor urls, then pad to the size of urls.
     */
    public List<String> getGoodIds(){
        if (goodIds.size()==0 || goodIds==null){
            try {
                parseNoticeFigure();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if ((goodIds.size()==0 || goodIds==null) && urls.size()==0){
            goodIds.add("0");
        }

        while (goodIds.size()<urls.size()){
            goodIds.add("0");
        }

        return goodIds;
    }

    /** 将urls转换成JSONArray
     * @return JSONArray
     */
    public JSONArray toJsonArray(){
        JSONArray array=new JSONArray();

        // With no urls loaded the parsed figure comes back as is, goodid keys included; if it
        // fails to parse, the loop below runs over the empty urls and returns an empty array.
        if (urls.size()==0 || urls==null) {
            if (StringUtils2.isEmptyOrNull(noticeFigure)) {
                return array;
            }

            try {
                return new JSONArray(noticeFigure);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Rebuilt entries carry only url and text; goodIds are not written, and a missing text
        // becomes a single space.
        for (int i=0; i<urls.size(); i++){
            JSONObject o=new JSONObject();
            try {
                o.put("url",urls.get(i));
                if (texts.size()>i){
                    o.put("text", texts.get(i));
                }
                else{
                    o.put("text", " ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(o);
        }
        return array;
    }

    public boolean hasNonHttpUrl(){
        for (int i=0; i<urls.size(); i++){
            String cur=urls.get(i);
            // Only the first character is checked, so "/sdcard/a.jpg" counts as non-http while any
            // value starting with h or H does not.
            if (!StringUtils2.isEmptyOrNull(cur) && (cur.charAt(0)!='h' && cur.charAt(0)!='H')) {
                return true;
            }
        }
        return false;
    }

    public boolean containsUrl(String url){
        for (int i=0; i<urls.size(); i++){
            String cur=urls.get(i);
            // Case-insensitive whole-string match against each url, e.g. "A.JPG" matches "a.jpg".
            if (!StringUtils2.isEmptyOrNull(cur) && (cur.compareToIgnoreCase(url)==0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each key only when it is present and non-null, so absent keys leave the field
     * defaults; reserved and spare are never read here.
     */
    public Notice(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("notice_id"))
                this.noticeId = jsonObject.getInt("notice_id");

            if (!jsonObject.isNull("notice_type"))
                this.noticeType = jsonObject.getInt("notice_type");

            if (!jsonObject.isNull("title"))
                this.title = jsonObject.getString("title");

            if (!jsonObject.isNull("create_time"))
                this.createTime = jsonObject.getInt("create_time");

            if (!jsonObject.isNull("content"))
                this.content = jsonObject.getString("content");

            if (!jsonObject.isNull("voicelong"))
                this.voiceLength = jsonObject.getInt("voicelong");

            if (!jsonObject.isNull("voiceurl"))
                this.voiceUrl = jsonObject.getString("voiceurl");

            if (!jsonObject.isNull("storeid"))
                this.storeId = jsonObject.getInt("storeid");

            if (!jsonObject.isNull("notice_figure"))
                this.noticeFigure = jsonObject.getString("notice_figure");

            if (!jsonObject.isNull("voice_automatic"))
                this.voiceAutomatic=jsonObject.getInt("voice_automatic");

			if (!jsonObject.isNull("notice_img"))
                this.noticeImg=jsonObject.getString("notice_img");

			if (!jsonObject.isNull("notice_web_url"))
                this.noticeWebUrl=jsonObject.getString("notice_web_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
