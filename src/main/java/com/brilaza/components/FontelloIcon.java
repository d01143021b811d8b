/*
 * Maps icon keys to glyphs in the bundled icon font. key() turns the constant name into the key,
 * so fe_calendar becomes fe-calendar, and character() returns the glyph.
 */
package com.brilaza.components;

import com.joanzapata.iconify.Icon;

public enum FontelloIcon implements Icon {
    fe_username('\ue800'),
    fe_calendar('\ue801'),
    fe_menu('\ue802'),
    fe_search('\ue803'),
    fe_close('\ue804'),
    fe_email('\ue805'),
    fe_password('\ue806'),
    fe_phone('\ue807');

    char character;

    FontelloIcon(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
