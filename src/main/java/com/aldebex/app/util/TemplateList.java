/*
 * Holds a fixed list of templates, each with a preview drawable, a display name and a number. The
 * list is filled once when the class loads.
 */
package com.aldebex.app.util;

import com.aldebex.app.R;
import com.aldebex.app.data.model.TemplateItem;

import java.util.ArrayList;

public class TemplateList {

    private static final ArrayList<TemplateItem> templates = new ArrayList<>();

    static {
        templates.add(new TemplateItem(R.drawable.img_wanniba,
                "东北玩泥巴", 2));
        templates.add(new TemplateItem(R.drawable.img_aishameng,
                "迷之爱杀萌", 1));
        templates.add(new TemplateItem(R.drawable.img_maliao,
                "疯狂马里奥", 5));
        templates.add(new TemplateItem(R.drawable.img_beishuang,
                "倍儿爽", 6));
        templates.add(new TemplateItem(R.drawable.img_ppap,
                "PPAP", 12));
    }

    public static ArrayList<TemplateItem> getTemplates() {
        // Returns the shared list itself, not a copy, so any change a caller makes is seen by
        // every later caller.
        return templates;
    }
}
