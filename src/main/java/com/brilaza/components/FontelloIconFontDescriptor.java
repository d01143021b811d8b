/*
 * Points Iconify at the font file path and lists every FontelloIcon constant as the icons this
 * font supplies.
 */
package com.brilaza.components;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class FontelloIconFontDescriptor implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "fonts/fontello.ttf";
    }

    @Override
    public Icon[] characters() {
        return FontelloIcon.values();
    }
}
