/*
 * Reads the enabled flag, title and message from the attributes of the first element of an XML
 * resource. Each text attribute may name a string resource, which is looked up through the
 * activity, or hold the text itself. A parse or read error is logged, and any text not yet read
 * stays null.
 */
package com.dranoto.sdk.permission;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.theme.ThemeBase;
import com.dranoto.sdk.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The permission screen's texts, read from an XML resource (R.xml.permission_theme) in the
 * activity's language; ThemeCache drops it when the SDK's language changes.
 */
public class PermissionTheme extends ThemeBase {

    private String title;
    private String message;

    public PermissionTheme(BaseActivity activity, int xmlResId) {
        XmlResourceParser parser = activity.getResources().getXml(xmlResId);
        try {
            int event;
            // Skips to the first start tag, whose attributes are read. Stopping at END_DOCUMENT
            // keeps the loop from running past the end.
            do {
                event = parser.next();
            } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
            setEnabled(parser.getAttributeBooleanValue(null, "enabled", false));
            title = text(activity, parser, "title");
            message = text(activity, parser, "message");
        } catch (XmlPullParserException | IOException e) {
            Logger.warn("PermissionTheme", "unreadable theme: " + e);
        } finally {
            // Runs after success or failure alike, so the parser is closed on every path.
            parser.close();
        }
    }

    /**
     * An attribute's string resource, or its text.
     */
    private static String text(Context context, XmlResourceParser parser, String name) {
        // 0 when the attribute is not a resource reference. "@string/x" gives its id and the
        // string is looked up; plain text gives 0 and is returned as written.
        int id = parser.getAttributeResourceValue(null, name, 0);
        return id != 0 ? context.getString(id) : parser.getAttributeValue(null, name);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
