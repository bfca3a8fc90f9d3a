/*
 * Reads the app's res/xml/weex.xml resource and registers each Weex module, component and custom
 * option it declares. The public parse finds the resource id and opens it, the private parse walks
 * the pull-parser events, and handleStartTag acts on each start tag by its name, passing entries
 * to WeexManager or WXSDKEngine. Entries missing either required attribute are skipped.
 */
package im.wangchao.weexmodule.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.taobao.weex.WXSDKEngine;

import im.wangchao.mcommon.log.LOG;
import im.wangchao.mcommon.utils.StringUtils;
import im.wangchao.weexmodule.WeexManager;

import org.xmlpull.v1.XmlPullParser;

/**
 *
 * @Description: xml file parser
 */
public class WeexXmlParser {

    /**
     * Parsing res/xml/weex.xml file
     * @param context
     */
    public static void parse(Context context) {

        // Looks up the resource under the Java package of the Context's class first, then under
        // the application package name; getIdentifier returns 0 when nothing matches.
        int resId = context.getResources().getIdentifier("weex","xml", context.getClass().getPackage().getName());
        if(resId == 0) {
            resId = context.getResources().getIdentifier("weex","xml", context.getPackageName());
            if(resId == 0) {
                Log.e(WeexXmlParser.class.getSimpleName(), "res/xml/weex.xml is missing!");
                return ;
            }
        }
        // The returned parser is owned by the private parse, which closes it.
        XmlResourceParser xmlResourceParser = context.getResources().getXml(resId);
        parse(xmlResourceParser);
    }

    /**
     * parsing
     * @param xmlResourceParser xmlResourceParser
     */
    private static void parse(XmlResourceParser xmlResourceParser) {
        // -1 matches no event type, so the first pass handles nothing and only advances to the
        // first event.
        int eventType = -1 ; //Parser status
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    handleStartTag(xmlResourceParser);
                }
                // A failure while advancing is logged here instead of leaving the loop.
                try {
                    eventType = xmlResourceParser.next();
                }catch (Exception e) {
                    LOG.e(e,e.getMessage());
                }
            }
        } catch (Exception e) {

        }finally {
            // Releases the resource parser whether parsing ends normally or by an exception.
            xmlResourceParser.close();
        }
    }

    /**
     * Registers the module, component or custom option described by the current start tag
     * @param xmlResourceParser xmlResourceParser
     */
    private static void handleStartTag(XmlPullParser xmlResourceParser) {

        // Attributes below are read with a null namespace, so they must be plain unprefixed names
        // in the XML.
        String strNode = xmlResourceParser.getName();
        if(strNode.equals("module")) {
            String moduleName = xmlResourceParser.getAttributeValue(null, "name");
            String moduleCls = xmlResourceParser.getAttributeValue(null, "className");
            if(StringUtils.isNotEmpty(moduleName) && StringUtils.isNotEmpty(moduleCls)) {
                WeexManager.registerModule(moduleName,moduleCls);
            }
        }
        else if(strNode.equals("component")) {
            String compName = xmlResourceParser.getAttributeValue(null, "name");
            String compCls = xmlResourceParser.getAttributeValue(null, "className");
            if(StringUtils.isNotEmpty(compName) && StringUtils.isNotEmpty(compCls)) {
                WeexManager.registerComponent(compName,compCls);
            }
        }
        else if(strNode.equals("custom-option")) {
            // For custom-option the name attribute is the key and the value attribute is its
            // value.
            String key = xmlResourceParser.getAttributeValue(null, "name");
            String value = xmlResourceParser.getAttributeValue(null, "value");
            if(StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                WXSDKEngine.addCustomOptions(key,value);
            }
        }
    }
}
