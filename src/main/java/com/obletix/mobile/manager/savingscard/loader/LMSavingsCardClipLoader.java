package com.obletix.mobile.manager.savingscard.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFNumberUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Special CI loader to help with proxying to CLIP.
 *
 * @param <T> The dynamic model type of object to return.
 */
public abstract class LMSavingsCardClipLoader<T extends LFModel>
        extends LMCIXMLLoader<List<T>> {

    /**
     * Status tag in xml response from CLIP
     */
    private static final String XML_TAG_STATUS = "Status";
    /**
     * Message tag in xml response from CLIP
     */
    private static final String XML_TAG_MESSAGE = "Message";
    /**
     * ok tag in xml response from CLIP
     */
    private static final String XML_TAG_OK = "OK";
    /**
     * fail tag in xml response from CLIP
     */
    private static final String XML_TAG_FAIL = "FAIL";

    /**
     * Date format of date fields in CLIP responses.
     */
    protected static final String CLIP_TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Callback that sets a property on a model object from the raw
     * string value parsed from CLIP's xml.
     * @param <T>
     */
    public interface SetItemPropertyCallback<T> {
        /**
         * Method to implement to *SET* the property with the raw string
         * value from when we parse CLIPs liberal xml.
         */
        void setItemProperty(T modelObject, String propertyValue);
    }

    /**
     * Class to that we can instantiate since type erasure will make it
     * impossible to do _T.class_ see initialization in ctor.
     */
    protected Class<T> mModelClass;

    /**
     * Callbacks for list item properties that cannot be set by a simple setter.
     *
     * @return tag to callback map.  null is OK.
     */
    protected Map<String, SetItemPropertyCallback<T>> getListItemPropertyCallbackTagMap() {
        // With the default null, list items are filled only through getListItemPropertyTagMap.
        return null;
    }

    /**
     * Callbacks for properties outside the list items; the values are applied
     * to each list item when it ends.
     *
     * @return tag to callback map.  null is OK.
     */
    protected Map<String, SetItemPropertyCallback<T>> getItemPropertyCallbackTagMap() {
        // With the default null, no values are deferred and applied to items.
        return null;
    }

    /**
     * What the "list" element is called.
     * @return to enclose all other fields contained in another tag inside <response>
     */
    protected abstract String getListItemTag();

    /**
     * A map of each property to each method to call to set the underlying value
     * in the model object.
     * @return the mapping
     */
    protected abstract Map<String, Method> getListItemPropertyTagMap();

    /**
     * Constructor for #loadData populating the request
     *
     * @param apiName The API name
     * @param networkCmd The network command for CI
     * @param configurationManager The configuration manager for getting config params
     * @param deviceManager The device manager
     * @param applicationManager The application manager
     * @param deObfuscryptResponse whether the response needs to be deobfuscrypted
     */
    public LMSavingsCardClipLoader(
            String apiName,
            String networkCmd,
            LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager,
            LMApplicationManager applicationManager,
            boolean deObfuscryptResponse) {
        super(apiName, networkCmd, LMCIServerType.CLIP, configurationManager,
            deviceManager, applicationManager, deObfuscryptResponse);

        // T is resolved from the first parameterized generic superclass up the chain. For
        // LMSavingsCardAddCardsLoader that is LMSavingsCardClipLoader<LFSavingsCardModel>, giving
        // LFSavingsCardModel. Subclasses must name a concrete class as the type argument.
        Class<?> currentClass = getClass();
        Type superClass;

        // Walk up the hierarchy until the parameterized superclass is found.
        while (!((superClass = currentClass.getGenericSuperclass()) instanceof ParameterizedType)) {

            currentClass = currentClass.getSuperclass();
        }

        // Now we've found <T>
        setModelClass(((ParameterizedType) superClass).getActualTypeArguments()[0]);
        if (mModelClass == null) {
            LFLog.assertFail("LFSavingsCardOffers",
                "Unable to determine model object type");
        }
    }

    //CHECKSTYLE:OFF

    /**
     * CLIP has a STATUS element which is followed by a MESSAGE on FAIL.
     * RESPONSE -> STATUS(MESSAGE) -> RESPONSEDATA
     */
    //CHECKSTYLE:ON
    @Override
    protected Object processResultXML(XmlPullParser xmlPullParser, LFError error)
            throws IOException,
            XmlPullParserException,
            LFLoader.LFLoaderException {
        Validate.notNull(xmlPullParser);

        // Any status other than 200 fails here, before any XML is read.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }

        // Deferred values are keyed by callback, so a repeated tag keeps only its last text. Once
        // read, a value is applied to every item that ends afterwards, but not to items that ended
        // earlier.
        final Map<String, SetItemPropertyCallback<T>> itemPropertyTagMap
            = getItemPropertyCallbackTagMap();

        final Map<SetItemPropertyCallback<T>, String> itemPropertyValueMap
            = new HashMap<SetItemPropertyCallback<T>, String>();

        final String listItemTag = getListItemTag();

        final Map<String, SetItemPropertyCallback<T>> listItemPropertyCallbackTagMap
            = getListItemPropertyCallbackTagMap();

        final Map<String, Method> listItemPropertyTagMap = getListItemPropertyTagMap();
        Validate.notNull(listItemPropertyTagMap);

        T modelObject = null;
        List<T> modelObjects = new ArrayList<T>();

        int eventType;
        String name;

        // Events without a name, such as text, are skipped. Tag names are matched at any depth.
        while ((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
            name = xmlPullParser.getName();
            if (name == null) {
                continue;
            }
            // On FAIL parseStatusTag throws, so nothing parsed so far is returned.
            if (TextUtils.equals(name, XML_TAG_STATUS)) {
                parseStatusTag(xmlPullParser);
            } else if (TextUtils.equals(name, listItemTag)) {
                if (eventType == XmlPullParser.START_TAG) {
                    // If the model cannot be created this is null, and the item's fields are
                    // skipped and it is never added.
                    modelObject = createModelObject();
                } else if (eventType == XmlPullParser.END_TAG && modelObject != null) {
                    // Apply the deferred item property values, then keep the model.
                    for (SetItemPropertyCallback<T> callback : itemPropertyValueMap.keySet()) {
                        callback.setItemProperty(modelObject, itemPropertyValueMap.get(callback));
                    }

                    // Items are returned in document order.
                    modelObjects.add(modelObject);
                    modelObject = null;
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                // Deferred item-property tags are checked first, so a tag also present in the list
                // maps is never set directly. nextText consumes the element's end tag as well.
                if (itemPropertyTagMap != null && itemPropertyTagMap.containsKey(name)) {
                    final String stringValue = xmlPullParser.nextText();

                    final SetItemPropertyCallback<T> callback = itemPropertyTagMap.get(name);

                    if (callback != null) {
                        // applied when a list item ends
                        itemPropertyValueMap.put(callback, stringValue);
                    }
                } else if (modelObject != null) {
                    // Fields are only set while a list item is open.
                    if (listItemPropertyTagMap.containsKey(name)) {
                        final String stringValue = xmlPullParser.nextText();
                        final Method method = listItemPropertyTagMap.get(name);
                        if (method != null) {
                            // A failed conversion or setter drops the whole item: later fields are
                            // skipped and its end tag no longer adds it.
                            if (!invokePropertySetMethod(modelObject, method, stringValue)) {
                                // Skip this item if the value could not be set.
                                modelObject = null;
                            }
                        }
                    } else if (listItemPropertyCallbackTagMap != null) {
                        if (listItemPropertyCallbackTagMap.containsKey(name)) {
                            final String stringValue = xmlPullParser.nextText();
                            final SetItemPropertyCallback<T> callback
                                = listItemPropertyCallbackTagMap.get(name);
                            if (callback != null) {
                                // The callback has no way to report failure, so the item is kept
                                // whatever the value.
                                callback.setItemProperty(modelObject, stringValue);
                            }
                        }
                    }
                }
            }
        }

        return modelObjects;
    }

    /**
     * Looks for the method with the specified name on this object.
     * @param classType the type of the object to find the method on
     * @param methodName name of the method to find
     * @param paramType the type of the method's only parameter (optional: if null, assume no params)
     * @return the Method found, or null if not found.
     */
    protected Method findMethod(Class<?> classType, final String methodName, Class paramType) {
        // getMethod finds public methods only, inherited ones included. Any lookup failure yields
        // null rather than an exception.
        Method method = null;
        try {
            if (paramType == null) {
                method = classType.getMethod(methodName);
            } else {
                method = classType.getMethod(methodName, paramType);
            }
        } catch (NoSuchMethodException noSuchMethod) {
            // Not found: null is returned.
        } catch (NullPointerException npe) {
            // Null name or class: null is returned.
        }
        return method;
    }


    /**
     * @param modelObject instance to invoke upon
     * @param methodToInvoke method to invoke
     * @param value string text that was the value in the CIXML result tag.
     * @return true on success, false if the parameter type is not supported, the value
     * could not be converted, or the setter could not be invoked.  Errors from the
     * setter are logged.
     */
    protected boolean invokePropertySetMethod(
            Object modelObject, Method methodToInvoke, final String value) {
        // CHECKSTYLE:OFF
        boolean success = false;
        Validate.notNull(modelObject);
        Validate.notNull(methodToInvoke);
        Object valueObject;

        // Only single-parameter setters are invoked; any other shape returns false without calling
        // anything.
        final Class<?>[] parameterTypes = methodToInvoke.getParameterTypes();
        if (parameterTypes.length == 1) {
            // Text goes to a String parameter unchanged. Other parameter types are converted
            // first.
            if (value != null && !value.getClass().equals(parameterTypes[0])) {

                if (parameterTypes[0].equals(int.class)
                    || parameterTypes[0].equals(Integer.class)) {
                    // Unparseable text returns false, which drops the item.
                    valueObject = LFNumberUtils.tryParseInt(value);
                    if (valueObject == null) {
                        return success;
                    }
                } else if (parameterTypes[0].equals(long.class)
                        || parameterTypes[0].equals(Long.class)) {
                    valueObject = LFNumberUtils.tryParseLong(value);
                    if (valueObject == null) {
                        return success;
                    }
                } else if (parameterTypes[0].equals(boolean.class)
                        || parameterTypes[0].equals(Boolean.class)) {
                    // This never fails: only "true" in any case gives true, so "TRUE" is true and
                    // "1" is false.
                    valueObject = Boolean.parseBoolean(value);
                } else if (parameterTypes[0].equals(Date.class)) {
                    // Text is parsed with CLIP_TIMESTAMP_PATTERN; a null result returns false and
                    // drops the item.
                    valueObject = LFDateUtils.tryParse(value, CLIP_TIMESTAMP_PATTERN);
                    if (valueObject == null) {
                        return success;
                    }
                } else {
                    // Unsupported parameter type.
                    return success;
                }
            } else {
                valueObject = value;
            }

            try {
                // Access errors and exceptions thrown by the setter are logged and reported as
                // false.
                methodToInvoke.invoke(modelObject, valueObject);
                success = true;
            } catch (IllegalAccessException illegalAccess) {
                // CHECKSTYLE:ON
                logException(illegalAccess, "invoking property setter");
            } catch (InvocationTargetException targetException) {
                logException(targetException, "invoking property setter");
            }
        }
        return success;
    }

    /**
     * @return a new instance of whatever T is.
     */
    private T createModelObject() {
        T retVal = null;
        try {
            // The model class needs an accessible no-arg constructor. Otherwise the failure is
            // logged and null is returned.
            retVal = mModelClass.newInstance();
        } catch (InstantiationException instanceException) {
            // CHECKSTYLE:OFF
            logException(instanceException, "creating model object");
        } catch (IllegalAccessException illegalAccess) {
            logException(illegalAccess, "creating model object");
        }
        return retVal;
        // CHECKSTYLE:ON
    }

    /**
     * @param xmlPullParser the pull parser that we're assuming for now is pointing at
     * a text property inside the <Status> element that contains the success code
     * from CLIP.  In the success case, the rest of the status block is skipped.
     */
    private void parseStatusTag(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        // Reads the Status text. On FAIL, only a Message element that is the very next event
        // supplies the exception text. Any status other than OK or FAIL is ignored.
        final String statusValue = xmlPullParser.nextText();
        if (TextUtils.equals(statusValue, XML_TAG_FAIL)) {
            final int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG
                    && TextUtils.equals(xmlPullParser.getName(), XML_TAG_MESSAGE)) {
                // Failure is reported as IllegalArgumentException, not LFLoaderException.
                throw new IllegalArgumentException(xmlPullParser.nextText());
            }
            // No message given.
            throw new IllegalArgumentException("Network call failed");
        } else if (TextUtils.equals(statusValue, XML_TAG_OK)) {

            // Skip the next two tags of the status block.
            xmlPullParser.nextTag();
            xmlPullParser.nextTag();
        }
    }

    /**
     * A type argument that is not a Class, such as a type variable, throws ClassCastException
     * here.
     */
    private void setModelClass(Type modelClassType) {
        // Unchecked: the type argument is expected to be a class.
        mModelClass = (Class<T>) modelClassType;
    }
}
