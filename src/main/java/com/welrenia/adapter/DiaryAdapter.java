/*
 * Shows diary entries in a list and handles opening and deleting them. bindView fills in the time
 * and opening text and opens DiaryDetailActivity on a tap. The delete control asks for
 * confirmation and then calls deleteDiary, which posts the delete. On success it removes the entry
 * from the list shared with CommonAdapter, adjusts the hosting DiaryActivity's counters and
 * refreshes the list. setEmptyView must be called before a delete can empty the list, because the
 * empty view is shown at that point.
 */
package com.welrenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.DiaryActivity;
import com.welrenia.activity.DiaryDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Diary;
import com.welrenia.util.PatUtils;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: DiaryAdapter
 * @Description: 日记列表的Adapter
 */
public class DiaryAdapter extends CommonAdapter<Diary> {
    private String tag = DiaryAdapter.class.getSimpleName();
    private List<Diary> diaries;
    private PullToRefreshListView listView;

    private RelativeLayout emptyView;

    /**
     * Set from outside and decremented once per successful delete; the adapter does not derive it
     * from the list.
     */
    private int diaryCount;
    /**
     * Fixed per adapter; false hides the delete controls and is passed on to the detail screen.
     */
    private boolean isOwner = true;

    public DiaryAdapter(Context context, List<Diary> items, int layoutId, boolean isOwner) {
        super(context, items, layoutId);
        diaries = items;
        this.isOwner = isOwner;
    }

    @Override
    public void bindView(ViewHolder holder, final Diary diary) {
        TextView dTime = (TextView) holder.findViewById(R.id.diaryAdapter_diaryTimeTextView);
        RelativeLayout content = (RelativeLayout) holder.findViewById(R.id.rl_diarycontent_relativelayout);
        TextView dContent = (TextView) holder.findViewById(R.id.diaryAdapter_diaryContentTextView);
        RelativeLayout del = (RelativeLayout) holder.findViewById(R.id.diaryAdapter_diaryDeleteTextView);
        // INVISIBLE keeps the control's space in the layout, unlike GONE.
        if (!isOwner) {
            del.setVisibility(View.INVISIBLE);
        }

        dTime.setText(PatUtils.formatDateWithMinutes(diary.getDiaryDate()));
        dContent.setText(diary.getDiaryBegin());

        content.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail screen gets the id and the ownership flag, not the Diary object.
                intent.putExtra("diary_id", diary.getDiaryId());
                intent.putExtra("is_owner", isOwner);
                intent.setClass(context, DiaryDetailActivity.class);
                context.startActivity(intent);
            }

        });

        del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("删除日记")
                        .setMessage("确认删除该日记？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                deleteDiary(diary.getDiaryId(), diary);
                            }

                        }).setNegativeButton("取消", null).show();
            }
        });
    }

    private void deleteDiary(int diaryId, final Diary diary) {
        // The loading indicator is dismissed in both callbacks, including when the server returns
        // a code other than 0 or -1, which otherwise changes nothing.
        BaseActivity.showLoading(context);
        List<BasicNameValuePair> params = new ArrayList<>();
        // The current user id and the diary id are sent as form pairs, posted to the delete
        // endpoint.
        params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId() + ""));
        params.add(new BasicNameValuePair("diaryId", diaryId + ""));
        ResultService service = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onError() {
                BaseActivity.dismissLoading();
                PKMApplication.showToast("网络连接异常！", context);
            }

            @Override
            public void onSuccess(Object data) {
                BaseActivity.dismissLoading();
                ResultDataBean resultDataBean = (ResultDataBean) data;
                if (resultDataBean.getReturn_code() == 0) {
                    // Removing from diaries also removes from the adapter's list, because both
                    // hold the same list object.
                    diaries.remove(diary);
                    if (context instanceof DiaryActivity) {
                        DiaryActivity diaryActivity = (DiaryActivity) context;
                        diaryActivity.setTotalCount(diaryActivity.getTotalCount() - 1);
                        // One fewer entry on the server shifts later entries back by one, so the
                        // next page offset drops by one and the next load does not skip an entry.
                        // Example: with 20 loaded and one deleted, the next page starts at 19.
                        diaryActivity.setNextOffset(diaryActivity.getNextOffset() - 1);
                    }
                    notifyDataSetChanged();
                    diaryCount--;
                    if (diaries.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else if (resultDataBean.getReturn_code() == -1) {
                    // Code -1 shows the server's message in a dialog and leaves the list
                    // unchanged.
                    PKMApplication.showErrorDialog(context, resultDataBean.getReturn_message());
                }
            }
        }, "/diary/diary_deleteDiaryById", NetworkRequest.HttpMethod.POST, params);
        service.execute();
    }

    public void setEmptyView(RelativeLayout emptyView) {
        this.emptyView = emptyView;
    }

    public void setListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    public void setDiaryCount(int diaryCount) {
        this.diaryCount = diaryCount;
    }

    public int getDiaryCount() {
        return diaryCount;
    }
}
