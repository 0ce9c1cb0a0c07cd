// Small working replacement for MagicIndicator's ColorTransitionPagerTitleView: the same title,
// switching between its normal and selected colours when the page changes.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
