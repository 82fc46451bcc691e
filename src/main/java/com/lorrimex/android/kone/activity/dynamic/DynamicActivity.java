/*
 * Shows a pull-to-refresh list of shared recordings, fetched page by page from a server, with a
 * title-bar popup that switches between a latest-shares feed and a friends feed. getDynamicData
 * and getFriendDynamic send the requests. Their response handlers parse the JSON with Gson into
 * RecordEntity rows, build each row's image URL list, append the rows to _dynamicdata and hand the
 * list to DynamicAdapter. The adapter posts share and like actions back through DynamicHandle,
 * which sends like or unlike requests and adjusts the stored count of the row at mPosition when
 * the reply message arrives. _dynamicdata, pageIndex and mCurrentStyle are shared by all these
 * paths, and each response handler remembers which list instance was current when its request was
 * sent.
 */
package com.lorrimex.android.kone.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.dynamic.DynamicAdapter;
import com.lorrimex.android.kone.common.AboutPreferences;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.common.HandleWhatConfig;
import com.lorrimex.android.kone.holder.SaveInfoHolder;
import com.lorrimex.android.kone.holder.ShareSDKHolder;
import com.lorrimex.android.kone.httputil.WorksHttpUtil;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.lorrimex.android.kone.model.user.UserEntity;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicActivity extends Activity
{

  /**
   * The list the adapter shows. It is replaced by a new instance, never cleared, on every feed
   * switch or refresh, and response handlers compare their captured reference with it to spot
   * replies that belong to an older list.
   */
  private List<RecordEntity> _dynamicdata = new ArrayList<RecordEntity>();// 动态数据
  private XListView list_find_dynamic;
  private Handler mXLHandler;
  /**
   * Page number sent with the next request. It is incremented right after each send and
   * decremented by restorePage when the current list's request fails.
   */
  private int pageIndex = 1;// 当前页码
  private Activity mView;
  private LayoutInflater mInflater;
  private TextView tv_find_dynamic_title;
  private PopupWindow mPopuwindow;
  private ImageView imgbtn_into_search_friend;
  private LinearLayout layout_find_dynamic_title, layout_dynamic_title_break;
  private DynamicAdapter mDynamicAdapter;
  /**
   * 1 selects getDynamicData and 2 selects getFriendDynamic; refresh and load-more choose their
   * request by this value.
   */
  private int mCurrentStyle = 1;// 标记当前加载的是最新分享还是好友动态
  private UserEntity mUserEntity;// 用户信息实体
  private Context mContext;
  /**
   * Row index of the last share or like action, taken from msg.arg1. The like and unlike reply
   * messages carry no row, so they apply to whatever row this holds when they arrive.
   */
  private int mPosition;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_find_dynamic);
    mContext = this;
    mView = this;
    // mContext and mView must be set before this call, because InitView looks up views through
    // mView and builds the adapter with mContext.
    InitView();
    // Runs after the first request has already been sent from InitView.
    SaveInfoHolder.getSaveInfo(savedInstanceState);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    SaveInfoHolder.putSaveInfo(outState);
  }

  private void InitView()
  {
	layout_dynamic_title_break = (LinearLayout) mView.findViewById(R.id.layout_dynamic_title_break);
	
    tv_find_dynamic_title = (TextView) mView.findViewById(R.id.tv_find_dynamic_title);
    list_find_dynamic = (XListView) mView.findViewById(R.id.list_find_dynamic);
    // The adapter gets DynamicHandle so its rows can post share and like messages back to this
    // activity.
    mDynamicAdapter = new DynamicAdapter(DynamicHandle, mContext, _dynamicdata, false);
    list_find_dynamic.setAdapter(mDynamicAdapter);
    list_find_dynamic.setPullLoadEnable(true);
    list_find_dynamic.setPullRefreshEnable(true);
    list_find_dynamic.setXListViewListener(new MyIXListView());
    layout_find_dynamic_title = (LinearLayout) mView.findViewById(R.id.layout_find_dynamic_title);
    layout_find_dynamic_title.setOnClickListener(new Myonclick());

    imgbtn_into_search_friend = (ImageView) mView.findViewById(R.id.imgbtn_into_search_friend);
    imgbtn_into_search_friend.setOnClickListener(new Myonclick());
    layout_dynamic_title_break.setOnClickListener(new Myonclick());

    // Used only to delay the refresh and load-more work by 600 ms.
    mXLHandler = new Handler();
    // Loads the first page of latest shares, since mCurrentStyle starts at 1 and pageIndex at 1.
    getDynamicData();
  }
 

  /**
   * Dispatches on the clicked view's id: the back area finishes the activity, the search icon
   * opens SearchFriendActivity, and the title opens the feed selector.
   */
  private class Myonclick implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.layout_dynamic_title_break:
          finish();
          break;

        case R.id.imgbtn_into_search_friend:// 添加好友，推荐好友
          startActivity(new Intent(mContext, SearchFriendActivity.class));
          break;

        case R.id.layout_find_dynamic_title:// 选择动态类型

          // The feed selector is offered only to a logged-in user; otherwise a login toast is
          // shown and nothing else happens.
          if (AboutPreferences.getUser(mContext) != null)
          {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.popuwindow_dynamic_holder, null);

            float with = mContext.getResources().getDimension(R.dimen.dynamic_popuwindow_all_width);
            float height = mContext.getResources().getDimension(R.dimen.dynamic_popuwindow_all_height);

            ((TextView) view.findViewById(R.id.tv_dynamic_last_share)).setOnClickListener(new PopuOnclick());
            ((TextView) view.findViewById(R.id.tv_dynamic_friend_dynamic)).setOnClickListener(new PopuOnclick());

            mPopuwindow = new PopupWindow(view, (int) with, (int) height);
            // A non-null background is set so that, together with setOutsideTouchable, a touch
            // outside the popup dismisses it.
            mPopuwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopuwindow.setFocusable(true);
            mPopuwindow.setOutsideTouchable(true);
            mPopuwindow.update();
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The popup is placed 10 px left of the title and 40 px below its bottom edge; for a
            // title at screen (100, 50) with height 60, it appears at (90, 150).
            mPopuwindow.showAtLocation(layout_find_dynamic_title, Gravity.NO_GRAVITY, location[0] - 10, location[1] + layout_find_dynamic_title.getHeight() + 40);// 显示在标题栏下方
          }
          else
          {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.toast_you_need_login));
          }
          break;
      }

    }
  }
  

  /**
   * Each choice replaces the list and resets paging before requesting, so old rows vanish at once
   * and replies still pending for the old list are ignored.
   */
  private class PopuOnclick implements View.OnClickListener
  {

    @Override
    public void onClick(View v)
    {
      switch (v.getId())
      {
        case R.id.tv_dynamic_last_share:
          ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.dynamic_zuixin_fengxiang));
          tv_find_dynamic_title.setText(mContext.getString(R.string.dynamic_zuixin_fengxiang));
          // Latest shares count pages from 1; the request below sends 1 and leaves pageIndex at 2.
          pageIndex = 1;
          _dynamicdata = new ArrayList<RecordEntity>();
          mDynamicAdapter.updateListView(_dynamicdata);
          getDynamicData();
          // The request does not read mCurrentStyle, so setting it after the call still makes
          // later refreshes and load-mores use this feed.
          mCurrentStyle = 1;
          mPopuwindow.dismiss();
          break;

        case R.id.tv_dynamic_friend_dynamic:
          ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.dynamic_haoyou_dongtai));
          tv_find_dynamic_title.setText(mContext.getString(R.string.dynamic_haoyou_dongtai));
          // Friend dynamics count pages from 0.
          pageIndex = 0;
          _dynamicdata = new ArrayList<RecordEntity>();
          mDynamicAdapter.updateListView(_dynamicdata);
          getFriendDynamic();
          mCurrentStyle = 2;
          mPopuwindow.dismiss();
          break;
      }
    }

  }

  /**
   * Receives share and like actions from the adapter and the replies to like and unlike requests,
   * all keyed by msg.what.
   */
  private Handler DynamicHandle = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
        case 103:// 分享
          // The row index comes in arg1 and is kept so the share callback and any later like reply
          // refer to the same row.
          mPosition = msg.arg1;

          ShareSDKHolder mShareSDKHolder = new ShareSDKHolder(mContext);// 初始化分享对象
          mShareSDKHolder.SetShareCallbackListener(new MymShareCallbackListener());
          mShareSDKHolder.getRecordShareObject(_dynamicdata.get(mPosition)).show(mContext);// 调用分享方法

          break;
        // Reply to addDianzan: arg1 1 means the like was recorded, 2 means the row was already
        // liked so an unlike request is sent instead; other values do nothing.
        case HandleWhatConfig.ADD_WORK_DIANZAN:
          if (msg.arg1 == 1)
          {
            ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.point_to_success));// 点赞成功
            // The like count is stored as a string, so it is parsed, raised and written back: "12"
            // becomes "13". A count that is not a plain integer makes parseInt throw
            // NumberFormatException.
            int mDianZan = Integer.parseInt(_dynamicdata.get(mPosition).getDianzan());
            mDianZan += 1;
            _dynamicdata.get(mPosition).setDianzan(Integer.toString(mDianZan));
            mDynamicAdapter.notifyDataSetChanged();
          }
          else if (msg.arg1 == 2)
          {
            // The user id is sent as an empty string when no user is logged in.
            mUserEntity = AboutPreferences.getUser(mContext);
            String customer_id = "";
            if (mUserEntity != null)
            {
              customer_id = mUserEntity.getUserId();
            }
            // 已经赞过，取消点赞
            WorksHttpUtil.CanselDianzan(DynamicHandle, _dynamicdata.get(mPosition).getId(), customer_id);
          }
          break;
        // Start of the like flow: the position is stored first so the reply cases above can find
        // the row.
        case HandleWhatConfig.HANDLE_ACTION_ADD_DIANZAN:// 点赞
          mPosition = msg.arg1;
          mUserEntity = AboutPreferences.getUser(mContext);
          String customer_id = "";
          if (mUserEntity != null)
          {
            customer_id = mUserEntity.getUserId();
          }
          WorksHttpUtil.addDianzan(DynamicHandle, _dynamicdata.get(mPosition).getId(), customer_id);
          break;
        case HandleWhatConfig.CANSEL_WORK_DIANZAN:// 取消点赞
          ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.cancel_point_praise));
          // Reply to CanselDianzan: the stored count goes down by one, "13" becoming "12".
          int mDianZan = Integer.parseInt(_dynamicdata.get(mPosition).getDianzan());
          mDianZan -= 1;
          _dynamicdata.get(mPosition).setDianzan(Integer.toString(mDianZan));
          mDynamicAdapter.notifyDataSetChanged();
          break;
      }
    }
  };

  /**
   * 下拉刷新与加载更多
   */
  private class MyIXListView implements XListView.IXListViewListener
  {
    @Override
    public void onRefresh()
    {
      // Both refresh and load-more run their work 600 ms after the gesture on the main-thread
      // handler.
      mXLHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // A fresh list is made here and handed to the adapter at once, so the rows shown and
          // the positions used by the handler refer to the same list.
          _dynamicdata = new ArrayList<RecordEntity>();
          mDynamicAdapter.updateListView(_dynamicdata);
          // The feed is chosen by mCurrentStyle, and its first page number (1 or 0) is restored
          // before the request.
          if (mCurrentStyle == 1)
          {
            pageIndex = 1;
            getDynamicData();// 刷新数据
          }
          else if (mCurrentStyle == 2)
          {
            pageIndex = 0;
            getFriendDynamic();// 刷新数据
          }
          // The list's indicators stop as soon as the request is sent; the rows arrive later in
          // the response handler.
          onLoad();
        }
      }, 600);
    }

    @Override
    public void onLoadMore()
    {
      mXLHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // Load-more keeps the current list and pageIndex, so the reply is appended after the
          // rows already shown.
          if (mCurrentStyle == 1)
          {
            getDynamicData();
          }
          else if (mCurrentStyle == 2)
          {
            getFriendDynamic();
          }
          onLoad();
        }
      }, 600);

    }
  }

  /**
   * 停止刷新，重置参数
   */
  private void onLoad()
  {
    list_find_dynamic.stopRefresh();
    list_find_dynamic.stopLoadMore();
    // Sets the refresh-time label text to the literal shown.
    list_find_dynamic.setRefreshTime("刚刚");
  }

  /**
   * Rolls back the page counter only if the failed request belonged to the list still shown. If a
   * refresh sent page 1 of a new list while page 3 of the old one was pending, the old failure
   * leaves pageIndex at 2 instead of pulling it back to 1.
   */
  private void restorePage(List<RecordEntity> list)
  {
    if (list == _dynamicdata)
    {
      pageIndex--;
    }
  }

  /**
   * 获取网络动态
   */
  private void getDynamicData()
  {
    mUserEntity = AboutPreferences.getUser(mContext);
    String customer_id = "";
    if (mUserEntity != null)
    {
      customer_id = mUserEntity.getUserId();
    }
    RequestParams mparams = new RequestParams();
    // 20 rows per page.
    mparams.put("limit", 20);// 分页大小
    mparams.put("page", pageIndex);// 页码
    mparams.put("type", "play_times");// 播放数量最多
    mparams.put("user_id", customer_id);// 用户id
    // Replies are parsed by DynamicJsonResponseHandler, which reads rows from the "data" array.
    HttpGetPostUtil.get("http://app.songshare.example/api/get_audio_list2", mparams, new DynamicJsonResponseHandler());
    // The page counter moves forward as soon as the request is sent, so the next load-more asks
    // for the following page; a failed reply moves it back. Latest shares count pages from 1 and
    // friend dynamics from 0, so after two loads they have sent pages 1, 2 and 0, 1.
    pageIndex++;
  }

  /**
   * 获取好友分享动态
   */
  private void getFriendDynamic()
  {
    // Reads the user id straight from the stored user entity, with no empty-string default as in
    // getDynamicData.
    UserEntity mUserEntity = AboutPreferences.getUser(mContext);
    RequestParams mparams = new RequestParams();
    mparams.put("user_id", mUserEntity.getUserId());
    mparams.put("page", pageIndex);
    mparams.put("type", "2");
    // Replies are parsed by FriendJsonResponseHandler, which reads rows from the "user" array.
    HttpGetPostUtil.get("http://app.songshare.example/web.php?r=new/Dynamic", mparams, new FriendJsonResponseHandler());
    pageIndex++;
  }

  private class DynamicJsonResponseHandler extends JsonHttpResponseHandler
  {
    /**
     * Field initializers run when the handler is constructed, which is when the request is sent,
     * so this records the list that was current at that moment.
     */
    private final List<RecordEntity> mTargetList = _dynamicdata;

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
      // A reply for a list that has since been replaced is dropped, so rows from an old feed never
      // mix into the new one.
      if (mTargetList != _dynamicdata)
      {
        return;
      }
      Gson mGson = new Gson();
      try
      {
        if (response.getBoolean("result"))
        {
          JSONArray data = response.getJSONArray("data");
          // The previous parsed batch is emptied and the static field is then pointed at the new
          // batch; only the copies built below go into _dynamicdata.
          Constant.PingfenRecords.clear();
          Constant.PingfenRecords = mGson.fromJson(data.toString(), new TypeToken<ArrayList<RecordEntity>>()
          {
          }.getType());

          // i counts from 1, so setRecordSort numbers rows within this page only: the third row of
          // every page gets 3.
          for (int i = 1; i <= Constant.PingfenRecords.size(); i++)
          {
            RecordEntity one = Constant.PingfenRecords.get(i - 1);
            // The local name is the text after the last slash of the attach path, so
            // "a/b/song.mp3" gives "song.mp3". Without a slash, lastIndexOf returns -1 and the
            // whole string is kept.
            one.setLocal_name(one.getAttach().substring(one.getAttach().lastIndexOf("/") + 1));
            // 判断用户名是否为空
            if (one.getNickname().equals(""))
            {
              one.setNickname(getString(R.string.kfriend_no_nickname));
            }
            // Builds a fresh row from the parsed one field by field. A local name equal to the
            // no-nickname placeholder is stored as an empty string.
            RecordEntity mRecord = new RecordEntity(one.getDb_id(), one.getId(), one.getUser_id(), one.getTitle(), one.getAvatar(), one.getAttach(), one.getShare(),
                one.getComment(), one.getLike(), one.getAdd_time(), one.getStatus(), one.getNickname(), one.getUser_signature(), one.getLocal_name().equals(getString(R.string.kfriend_no_nickname)) ? "" : one.getLocal_name(), one.getScore(),
                one.isSelect(), one.getUploadStatus(), one.getDownloadStatus(), one.getArea_id(), one.getRecord_description(), one.getDianzan(), one.getPlays(), one.getCount());
            mRecord.setRecordSort(i);
            mRecord.setNickname(mRecord.getNickname());

            mRecord.setImg(one.getImg());
            mRecord.setImg2(one.getImg2());
            mRecord.setShare_times(one.getShare_times());

            List<String> imageUrls;
            // For share "0" or "2", img holds relative paths, each prefixed with the server base,
            // and an empty list is set even when img is missing. For share "1", img holds objects
            // whose "path" value is used as is, and the URL list is set only when img is present.
            if ("0".equals(mRecord.getShare()) || "2".equals(mRecord.getShare()))
            {
              imageUrls = new ArrayList<String>();
              Object object = one.getImg();
              // Skips img when it is an empty string, null or a JSON boolean, so only a parsed
              // array reaches the cast.
              if (!"".equals(object) && null != object && !(object instanceof Boolean))
              {
                ArrayList<String> img = (ArrayList<String>) object;
                for (int index = 0; index < img.size(); index++)
                {
                  imageUrls.add("http://app.songshare.example/" + img.get(index));
                }
              }
              mRecord.setImageUrls(imageUrls);
            }
            else if ("1".equals(mRecord.getShare()))
            {
              Object object = one.getImg();
              if (!"".equals(object) && null != object && !(object instanceof Boolean))
              {
                List<Map<Object, String>> resImageUrls = (List<Map<Object, String>>) object;
                imageUrls = new ArrayList<>();
                for (int index = 0; index < resImageUrls.size(); index++)
                {
                  imageUrls.add(resImageUrls.get(index).get("path"));
                }
                mRecord.setImageUrls(imageUrls);
              }
            }
            _dynamicdata.add(mRecord);
          }
          // The adapter is handed the current list again before the refresh, so it draws the rows
          // just appended.
          mDynamicAdapter.updateListView(_dynamicdata);
          mDynamicAdapter.notifyDataSetChanged();
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Both failure overloads, one for a JSON error body and one for a plain-text one, toast and
     * roll back the page only for the list still shown.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
      ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));// 网络错误
      restorePage(mTargetList);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
      ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));// 网络错误
      restorePage(mTargetList);
    }
  }

  private class FriendJsonResponseHandler extends JsonHttpResponseHandler
  {
    private final List<RecordEntity> mTargetList = _dynamicdata;

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
      if (mTargetList != _dynamicdata)
      {
        return;
      }

      Gson mGson = new Gson();
      try
      {
        if (response.getBoolean("result"))
        {
          // Friend rows come from the "user" array; the rest of the parsing matches
          // DynamicJsonResponseHandler.
          JSONArray data = response.getJSONArray("user");
          Constant.FriendDynamicList.clear();// 先清空再添加进去
          Constant.FriendDynamicList = mGson.fromJson(data.toString(), new TypeToken<ArrayList<RecordEntity>>()
          {
          }.getType());

          for (int i = 1; i <= Constant.FriendDynamicList.size(); i++)
          {
            RecordEntity one = Constant.FriendDynamicList.get(i - 1);
            one.setLocal_name(one.getAttach().substring(one.getAttach().lastIndexOf("/") + 1));
            // 判断用户名是否为空
            if (one.getNickname().equals(""))
            {
              one.setNickname(getString(R.string.kfriend_no_nickname));
            }
            RecordEntity mRecord = new RecordEntity(one.getDb_id(), one.getId(), one.getUser_id(), one.getTitle(), one.getAvatar(), one.getAttach(), one.getShare(),
                one.getComment(), one.getLike(), one.getAdd_time(), one.getStatus(), one.getNickname(), one.getUser_signature(), one.getLocal_name().equals(getString(R.string.kfriend_no_nickname)) ? "" : one.getLocal_name(),
                one.getScore(), one.isSelect(), one.getUploadStatus(), one.getDownloadStatus(), one.getArea_id(), one.getRecord_description(), one.getDianzan(), one.getPlays(), one.getCount());
            // Page-local numbering from 1, as in the latest-shares handler.
            mRecord.setRecordSort(i);
            mRecord.setNickname(mRecord.getNickname());

            mRecord.setImg(one.getImg());
            mRecord.setImg2(one.getImg2());
            mRecord.setShare_times(one.getShare_times());

            List<String> imageUrls;
            if ("0".equals(mRecord.getShare()) || "2".equals(mRecord.getShare()))
            {
              imageUrls = new ArrayList<String>();
              Object object = one.getImg();
              if (!"".equals(object) && null != object && !(object instanceof Boolean))
              {
                ArrayList<String> img = (ArrayList<String>) object;
                for (int index = 0; index < img.size(); index++)
                {
                  imageUrls.add("http://app.songshare.example/" + img.get(index));
                }
              }
              mRecord.setImageUrls(imageUrls);
            }
            else if ("1".equals(mRecord.getShare()))
            {
              Object object = one.getImg();
              if (!"".equals(object) && null != object && !(object instanceof Boolean))
              {
                List<Map<Object, String>> resImageUrls = (List<Map<Object, String>>) object;
                imageUrls = new ArrayList<>();
                for (int index = 0; index < resImageUrls.size(); index++)
                {
                  imageUrls.add(resImageUrls.get(index).get("path"));
                }
                mRecord.setImageUrls(imageUrls);
              }
            }
            _dynamicdata.add(mRecord);
          }
          mDynamicAdapter.updateListView(_dynamicdata);
          mDynamicAdapter.notifyDataSetChanged();
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
    {
      ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));// 网络错误
      restorePage(mTargetList);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
    {
      ToastUtil.showToastAndCancel(mContext, mContext.getString(R.string.network_error));// 网络错误
      restorePage(mTargetList);
    }

  }
  
  /**
   * Called by ShareSDKHolder after a share completes, and reports it to the server; the row's
   * local share_times value is left unchanged.
   */
  private class MymShareCallbackListener implements ShareSDKHolder.ShareCallbackListener
  {
    @Override
    public void ShareOk(RecordEntity mShareRecord)
    {
      WorksHttpUtil.addShareNum(mShareRecord.getId());// 分享次数
    }
  }

}
