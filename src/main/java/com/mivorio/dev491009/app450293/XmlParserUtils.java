/*
 * Helpers for reading with XmlPullParser. One returns an element's text and leaves the parser on a
 * tag. The other finds an attribute value by name, ignoring case, and returns an empty string when
 * the name is empty or nothing matches.
 */
package com.mivorio.dev491009.app450293;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
   public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
      String text = parser.nextText();
      // Event type 3 is END_TAG; if nextText left the parser elsewhere, nextTag moves it on to the
      // next tag.
      if(parser.getEventType() != 3) {
         parser.nextTag();
      }

      return text;
   }

   public static String getAttributeIgnoreCase(XmlPullParser parser, String name) {
      String value = "";
      if(name != null && !"".equals(name)) {
         int attributeCount = parser.getAttributeCount();

         for(int index = 0; index < attributeCount; ++index) {
            if(name.equalsIgnoreCase(parser.getAttributeName(index))) {
               value = parser.getAttributeValue(index);
               break;
            }
         }
      }

      return value;
   }
}
