/*
 * Supplies a list of Organ items to CommonAdapter together with an item layout id, and also keeps
 * that organ list and a list of BodyPart in its own fields.
 */
package com.welrenia.adapter;

import android.content.Context;

import com.welrenia.bean.BodyPart;
import com.welrenia.bean.Organ;

import java.util.List;

public class OrganAdapter extends CommonAdapter<Organ>
{

    private List<Organ> organs;

    private List<BodyPart> bodyParts;

    public OrganAdapter(Context m, List<Organ> t, List<BodyPart> bodyParts, int itemLayoutId)
    {
        super(m, t, itemLayoutId);
        this.organs = t;
        this.bodyParts = bodyParts;
    }

    @Override
    public void bindView(ViewHolder helper, final Organ item)
    {
    }

}
