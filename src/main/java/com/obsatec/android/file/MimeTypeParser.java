/*
 * Walks an XML pull parser from its current event to the end of the document and puts the
 * extension and mimetype attributes of every "type" start tag into a new MimeTypes table. It
 * closes the parser before returning the table.
 */
package com.obsatec.android.file;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads &lt;type extension=".torrent" mimetype="application/x-bittorrent"/&gt; entries of an XML
 * resource into a MimeTypes table.
 */
public class MimeTypeParser {

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Tags with any other name are passed over, and a "type" tag lacking either attribute
            // adds nothing.
            if (eventType == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                String extension = in.getAttributeValue(null, "extension");
                String mimeType = in.getAttributeValue(null, "mimetype");
                if (extension != null && mimeType != null) {
                    mimeTypes.put(extension, mimeType);
                }
            }
            eventType = in.next();
        }
        // The parser is closed here, so the caller cannot read from it again after this call.
        in.close();
        return mimeTypes;
    }
}
