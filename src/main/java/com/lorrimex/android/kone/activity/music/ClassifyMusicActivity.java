/*
 * Builds a music category screen with four grids (variety shows, style, topic and language) whose
 * entries come from string-array resources and fixed per-entry numbers. onCreate fills the four
 * lists first in InitDate, then InitView binds each list to its adapter and grid and attaches a
 * click listener. A grid tap looks up the entity at the tapped position and opens
 * ClassifyMusicListActivity with a pagerType value unique to that grid, the entity, and for the
 * topic grid an extra key. The back row closes the screen, and onResume/onPause report page and
 * session timing to the analytics agent.
 */
package com.lorrimex.android.kone.activity.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.ClassifyMusicAdapter;
import com.lorrimex.android.kone.adapter.music.LanguageClassifyAdapter;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ToControlHolder;
import com.lorrimex.android.kone.holder.YidianMusicHodler;
import com.lorrimex.android.kone.model.music.LanguageClassEntity;
import com.lorrimex.android.kone.model.music.SongClassEntity;
import com.lorrimex.android.kone.view.MonitorScrollView;
import com.lorrimex.android.kone.view.NoScrollableGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐分类页面
 */
public class ClassifyMusicActivity extends Activity implements MonitorScrollView.OnScrollListener {

    /**
     * Used as the page key for both onPageStart and onPageEnd, so the two calls must receive the
     * same string.
     */
    private final String mPageName = "ClassifyMusicActivity";  //此处写该Activity的名字
    private LinearLayout backLL;//返回
    private Context mContext;
    /**
     * Always the activity itself; InitView looks up every view through it.
     */
    private Activity mView;//当前View
    private TextView tv_music_yidian;//一点点音乐
    private RelativeLayout layout_music_yidian;
    /**综艺音乐 Adapter , GridView*/
    private ClassifyMusicAdapter ZongyiMusicAdapter;
    private NoScrollableGridView gv_zongyi_classify;
    private List<SongClassEntity> ZongyidataList = new ArrayList<>();

    /**趣种分类 Adapter ， GridView*/
    private LanguageClassifyAdapter QuzhongClassifyAdapter;
    private NoScrollableGridView gv_quzhong_classify;
    private List<LanguageClassEntity> QuzhongdataList = new ArrayList<>();

    /**专题分类 Adapter ， GridView*/
    private LanguageClassifyAdapter ZhuantiClassifyAdapter;
    private NoScrollableGridView gv_zhuanti_classify;
    private List<LanguageClassEntity> ZhuantidataList = new ArrayList<>();

    /**语言分类 Adapter ， GridView*/
    private LanguageClassifyAdapter mLanguageClassifyAdapter;
    private NoScrollableGridView gv_language_classify;
    private List<LanguageClassEntity> LanguagedataList = new ArrayList<>();

    /**
     * Holds the last vertical offset that the scroll view reported through onScroll.
     */
    private int mScrollY = 0;
    private MonitorScrollView sv_classify_monitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classify_music_alyout);
        mContext = this;
        mView = this;
        // InitDate must run before InitView, because each adapter is constructed over a list that
        // is expected to be filled already.
        InitDate();
        InitView();
        new ToControlHolder(mContext, this);
        // On a first launch the bundle is null; it is handed to SaveInfoHolder unchanged.
        SaveInfoHolder.getSaveInfo(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveInfoHolder.putSaveInfo(outState);
    }

    /**
     * The ids must exist in classify_music_alyout; setContentView has to run first, otherwise
     * every lookup returns null and the listener calls below throw.
     */
    private void InitView() {
        sv_classify_monitor = (MonitorScrollView) mView.findViewById(R.id.sv_classify_monitor);
        // The activity implements the scroll callback itself, so scrolling ends up in onScroll,
        // which updates mScrollY.
        sv_classify_monitor.setOnScrollListener(this);

        backLL = (LinearLayout) mView.findViewById(R.id.classify_back_ll);
        backLL.setOnClickListener(myonClickListener);

        layout_music_yidian = (RelativeLayout) mView.findViewById(R.id.layout_music_yidian);
        tv_music_yidian = (TextView) mView.findViewById(R.id.tv_music_yidian);
        tv_music_yidian.setOnClickListener(myonClickListener);
        // The text and the row around it share one listener, and onClick treats both ids the same
        // way, so a tap on either one opens the same action.
        layout_music_yidian.setOnClickListener(myonClickListener);

        gv_zongyi_classify = (NoScrollableGridView) mView.findViewById(R.id.gv_zongyi_classify);

        gv_quzhong_classify = (NoScrollableGridView) mView.findViewById(R.id.gv_quzhong_classify);

        gv_zhuanti_classify = (NoScrollableGridView) mView.findViewById(R.id.gv_zhuanti_classify);

        gv_language_classify = (NoScrollableGridView) mView.findViewById(R.id.gv_language_classify);



        /**综艺选集*/
        ZongyiMusicAdapter = new ClassifyMusicAdapter(mContext,ZongyidataList);
        gv_zongyi_classify.setAdapter(ZongyiMusicAdapter);
        gv_zongyi_classify.setOnItemClickListener(ZongyiItemClickListener);
        // Each grid follows the same steps: build the adapter over its list, attach it, attach the
        // grid's own click listener, then refresh with that same list.
        ZongyiMusicAdapter.updateListView(ZongyidataList);

        /**趣种分类*/
        QuzhongClassifyAdapter = new LanguageClassifyAdapter(mContext,QuzhongdataList);
        gv_quzhong_classify.setAdapter(QuzhongClassifyAdapter);
        gv_quzhong_classify.setOnItemClickListener(QuzhongItemClickListener);
        QuzhongClassifyAdapter.updateListView(QuzhongdataList);

        /**专题分类*/
        ZhuantiClassifyAdapter = new LanguageClassifyAdapter(mContext,ZhuantidataList);
        gv_zhuanti_classify.setAdapter(ZhuantiClassifyAdapter);
        gv_zhuanti_classify.setOnItemClickListener(ZhuantiItemClickListener);
        ZhuantiClassifyAdapter.updateListView(ZhuantidataList);

        /**语种分类*/
        mLanguageClassifyAdapter= new LanguageClassifyAdapter(mContext,LanguagedataList);
        gv_language_classify.setAdapter(mLanguageClassifyAdapter);
        gv_language_classify.setOnItemClickListener(languageonItemClickListener);
        mLanguageClassifyAdapter.updateListView(LanguagedataList);
    }

    /**
     * Each category reads a string array, and the code indexes fixed positions in it; if an array
     * is shorter than the highest index used, an ArrayIndexOutOfBoundsException is thrown.
     */
    private void InitDate() {
        /**加载综艺*/
        String[] Zongyi = getResources().getStringArray(R.array.ZongyiClass);
        // Each entry has a fixed label, the array text at the same position, the value 1 and a
        // background drawable; indexes 0 to 7 mean ZongyiClass needs at least 8 items.
        ZongyidataList.add(new SongClassEntity("中国新歌声",Zongyi[0],1, R.drawable.img_zhongguo_xingesheng_bg));
        ZongyidataList.add(new SongClassEntity("跨界歌王",Zongyi[1],1, R.drawable.img_kuajie_gewang_bg));
        ZongyidataList.add(new SongClassEntity("我想和你唱",Zongyi[2],1,R.drawable.img_woxiang_he_nichang_bg));
        ZongyidataList.add(new SongClassEntity("歌手",Zongyi[3],1, R.drawable.img_geshou_2018_bg));
        ZongyidataList.add(new SongClassEntity("盖世音雄",Zongyi[4],1,R.drawable.img_gaishi_yinxiong_bg));
        ZongyidataList.add(new SongClassEntity("中国好歌曲",Zongyi[5],1, R.drawable.img_zhongguo_haogequ_bg));
        ZongyidataList.add(new SongClassEntity("我是歌手",Zongyi[6],1,R.drawable.img_woshi_geshou_bg));
        ZongyidataList.add(new SongClassEntity("中国好声音",Zongyi[7],1, R.drawable.img_zhongguo_haoshengying_bg));

        /**加载趣种分类*/
        String[] Quzhong = getResources().getStringArray(R.array.QuzhongClass);
        // The second number is different for each entry and travels with the entity to the list
        // screen; indexes 0 to 8 mean QuzhongClass needs at least 9 items.
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[0],22));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[1],12));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[2],18));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[3],13));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[4],19));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[5],8));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[6],23));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[7],11));
        QuzhongdataList.add(new LanguageClassEntity(Quzhong[8],27));

        /**加载专题分类*/
        String[] Zhuanti = getResources().getStringArray(R.array.ZhuantiClass);
        // Every topic entry has the same number 1, so its position is sent as mKey on click to
        // tell the entries apart; ZhuantiClass needs at least 11 items.
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[0],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[1],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[2],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[3],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[4],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[5],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[6],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[7],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[8],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[9],1));
        ZhuantidataList.add(new LanguageClassEntity(Zhuanti[10],1));

        /**加载语言分类*/
        String[] Language = getResources().getStringArray(R.array.LanguageClass);
        // LanguageClass needs at least 7 items; the numbers here do not follow array order.
        LanguagedataList.add(new LanguageClassEntity(Language[0],1));
        LanguagedataList.add(new LanguageClassEntity(Language[1],2));
        LanguagedataList.add(new LanguageClassEntity(Language[2],6));
        LanguagedataList.add(new LanguageClassEntity(Language[3],3));
        LanguagedataList.add(new LanguageClassEntity(Language[4],4));
        LanguagedataList.add(new LanguageClassEntity(Language[5],5));
        LanguagedataList.add(new LanguageClassEntity(Language[6],9));
    }

    /**
     * 综艺分类
     */
    private AdapterView.OnItemClickListener ZongyiItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

            // The tapped position is looked up directly in the list that the adapter was built
            // over, so the adapter has to show items in list order.
            SongClassEntity dataEntity = ZongyidataList.get(index);
            Intent intent = new Intent(mContext,ClassifyMusicListActivity.class);
            // Each of the four grids sends its own pagerType value (8198 to 8201), which is how
            // the list screen can tell which grid was tapped.
            intent.putExtra("pagerType", 8198);
            // putExtra only accepts the entity if its type is Serializable or Parcelable.
            intent.putExtra("dataEntity", dataEntity);
            startActivity(intent);
        }
    };

    /**
     * 趣种分类
     */
    private AdapterView.OnItemClickListener QuzhongItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

            LanguageClassEntity dataEntity = QuzhongdataList.get(index);
            Intent intent = new Intent(mContext,ClassifyMusicListActivity.class);
            intent.putExtra("pagerType", 8199);
            intent.putExtra("dataEntity", dataEntity);
            startActivity(intent);
        }
    };

    /**
     * 专题分类
     */
    private AdapterView.OnItemClickListener ZhuantiItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

            LanguageClassEntity dataEntity = ZhuantidataList.get(index);
            Intent intent = new Intent(mContext,ClassifyMusicListActivity.class);
            intent.putExtra("pagerType", 8200);
            intent.putExtra("dataEntity", dataEntity);
            // mKey is the position shifted by three: the first topic sends 3 and the eleventh, at
            // index 10, sends 13.
            intent.putExtra("mKey",index+3);
            startActivity(intent);
        }
    };

    /**
     * 语言分类
     */
    private AdapterView.OnItemClickListener languageonItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

            LanguageClassEntity dataEntity = LanguagedataList.get(index);
            Intent intent = new Intent(mContext,ClassifyMusicListActivity.class);
            intent.putExtra("pagerType", 8201);
            intent.putExtra("dataEntity", dataEntity);
            startActivity(intent);
        }
    };

    /**
     * 返回及一点点音乐点击
     */
    private View.OnClickListener myonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same listener is attached to three views, so the view id picks the action; any
            // other id does nothing.
            int id = v.getId();
            if (id == R.id.classify_back_ll) {
                // Closes only this screen and returns to the previous one on the back stack.
                finish();
            } else if (id == R.id.layout_music_yidian || id == R.id.tv_music_yidian) {
                // The instance is created only for what its constructor does and is not kept.
                new YidianMusicHodler(mContext);
            }
        }
    };




    @Override
    public void onResume() {
        // The page start call comes before the session resume here, and onPause ends the page
        // before pausing the session, so each page span sits inside the session.
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with onPageStart in onResume and use the same mPageName.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    public void onScroll(int scrollY) {
        mScrollY = scrollY;
    }
}
