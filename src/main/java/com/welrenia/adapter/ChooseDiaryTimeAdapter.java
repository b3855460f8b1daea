/*
 * Fills each row of a year-and-month picker from a DiaryDate: a year label plus twelve month
 * cells. A month whose count is zero is grayed and cannot be tapped. A tap on any other month goes
 * to returnSelectedMonth, which turns the year and the tapped cell's view id into that month's
 * last day and formats it with DateUtils. It returns that date and the stored diary type as the
 * host Activity's OK result, then finishes the Activity. The diary type is null in the result
 * unless setDiaryType was called before the tap.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.DiaryDate;
import com.welrenia.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择年
 */
public class ChooseDiaryTimeAdapter extends CommonAdapter<DiaryDate> {

    private List<DiaryDate> dates;
    /**
     * Cast to Activity when a month is picked, so the adapter must be built with an Activity
     * context.
     */
    private Context hostContext;
    /**
     * Echoed back as the "diaryType" extra; it stays null unless setDiaryType is called.
     */
    private String diaryType;

    public ChooseDiaryTimeAdapter(Context context, List<DiaryDate> items, int layoutId) {
        super(context, items, layoutId);
        dates = items;
        hostContext = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void bindView(ViewHolder holder, final DiaryDate date) {

        ((TextView) holder.findViewById(R.id.choosediarytimeadapter_yearTextView)).setText(date.getYear() + "");
        TextView Jan = (TextView) holder.findViewById(R.id.choosediarytimeadapter_JanuaryTextView);
        TextView Feb = (TextView) holder.findViewById(R.id.choosediarytimeadapter_FebruaryTextView);
        TextView Mar = (TextView) holder.findViewById(R.id.choosediarytimeadapter_MarchTextView);
        TextView Apr = (TextView) holder.findViewById(R.id.choosediarytimeadapter_AprilTextView);
        TextView May = (TextView) holder.findViewById(R.id.choosediarytimeadapter_MayTextView);
        TextView Jun = (TextView) holder.findViewById(R.id.choosediarytimeadapter_JuneTextView);
        TextView Jul = (TextView) holder.findViewById(R.id.choosediarytimeadapter_JulyTextView);
        TextView Aug = (TextView) holder.findViewById(R.id.choosediarytimeadapter_AugustTextView);
        TextView Sep = (TextView) holder.findViewById(R.id.choosediarytimeadapter_SeptemberTextView);
        TextView Oct = (TextView) holder.findViewById(R.id.choosediarytimeadapter_OctoberTextView);
        TextView Nov = (TextView) holder.findViewById(R.id.choosediarytimeadapter_NovemberTextView);
        TextView Dec = (TextView) holder.findViewById(R.id.choosediarytimeadapter_DecemberTextView);
        // Index order matters: position i here pairs with getMonths()[i], so January is 0 and
        // December is 11.
        List<TextView> tvList = new ArrayList<>();
        tvList.add(Jan);
        tvList.add(Feb);
        tvList.add(Mar);
        tvList.add(Apr);
        tvList.add(May);
        tvList.add(Jun);
        tvList.add(Jul);
        tvList.add(Aug);
        tvList.add(Sep);
        tvList.add(Oct);
        tvList.add(Nov);
        tvList.add(Dec);

        // Each cell's state is rewritten on every bind, because a row can be reused for another
        // year and must not keep that year's gray background or listener. getMonths() must have at
        // least twelve entries.
        for (int i = 0; i < 12; i++) {
            if (date.getMonths()[i] == 0) {
                tvList.get(i).setBackgroundResource(R.color.gray);
                tvList.get(i).setOnClickListener(null);
                tvList.get(i).setClickable(false);
            } else {
                // Resource id 0 removes the gray background, and setting a listener below makes
                // the cell clickable again after an earlier disabled binding.
                tvList.get(i).setBackgroundResource(0);
                tvList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnSelectedMonth(v, date);
                    }
                });
            }
        }

    }

    /**
     * 返回选中的年月
     */
    private void returnSelectedMonth(View view, DiaryDate date) {
        String year = ((date.getYear() + ""));
        String month = "";
        String selected_date = "";
        // Maps the tapped view's id to a two-digit month string from 01 to 12; only the twelve
        // month cells ever carry this listener.
        switch (view.getId()) {
            case R.id.choosediarytimeadapter_JanuaryTextView:
                month = "01";
                break;
            case R.id.choosediarytimeadapter_FebruaryTextView:
                month = "02";
                break;
            case R.id.choosediarytimeadapter_MarchTextView:
                month = "03";
                break;
            case R.id.choosediarytimeadapter_AprilTextView:
                month = "04";
                break;
            case R.id.choosediarytimeadapter_MayTextView:
                month = "05";
                break;
            case R.id.choosediarytimeadapter_JuneTextView:
                month = "06";
                break;
            case R.id.choosediarytimeadapter_JulyTextView:
                month = "07";
                break;
            case R.id.choosediarytimeadapter_AugustTextView:
                month = "08";
                break;
            case R.id.choosediarytimeadapter_SeptemberTextView:
                month = "09";
                break;
            case R.id.choosediarytimeadapter_OctoberTextView:
                month = "10";
                break;
            case R.id.choosediarytimeadapter_NovemberTextView:
                month = "11";
                break;
            case R.id.choosediarytimeadapter_DecemberTextView:
                month = "12";
                break;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, Integer.parseInt(year));
        // Calendar months are zero-based, so the one-based value lands on the month after the
        // chosen one. With the day set to 1 and one day subtracted, the result is the chosen
        // month's last day. Example: "02" in a leap year sets March 1, and minus one day gives
        // February 29. "12" rolls over to January 1 of the next year, then back to December 31.
        c.set(Calendar.MONTH, Integer.parseInt(month));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        selected_date = DateUtils.formatDate(c.getTime());
        // The caller that started this Activity for a result reads the formatted date and the
        // diary type by these two keys.
        Intent data = new Intent();
        data.putExtra("selected_date", selected_date);
        data.putExtra("diaryType", diaryType);
        ((Activity) hostContext).setResult(Activity.RESULT_OK, data);
        ((Activity) hostContext).finish();
    }

    public void setDiaryType(String diaryType) {
        this.diaryType = diaryType;
    }

}
