/*
 * Runs SDK HTTP requests and converts between request objects and JSON by reflection. execute
 * starts a RequestAsync on the thread-pool executor. Its background step runs in order: for POST,
 * toJson turns the request's @Param fields into a body; the request is sent with its headers; the
 * body of a 200 answer is read; fillObject, mapObject and mapField then map that body back into
 * the same request object. The main-thread step calls onFinish and then the listener's onSuccess
 * or onError. Each request object thus carries both its inputs and its result state.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.Cast;
import com.dranoto.sdk.network.annotations.DuplicateMapKey;
import com.dranoto.sdk.network.annotations.IgnoreMapping;
import com.dranoto.sdk.network.annotations.Key;
import com.dranoto.sdk.network.annotations.KeyInJSON;
import com.dranoto.sdk.network.annotations.MapKey;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.network.annotations.StringToBoolean;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SessionAccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class API extends SessionAccess {

    private static final String TAG = "API";

    /**
     * These give package code static access to the session inherited from SessionAccess.
     */
    static Session currentSession() {
        return getSession();
    }

    static String getToken() {
        return getSession().getToken();
    }

    private static void applyHeaders(HttpURLConnection conn, Request request) {
        final Map<String, String> headers = request.getHeaders();
        // A null or empty header map leaves the connection unchanged.
        if (headers == null || headers.size() == 0) return;

        for (String key : headers.keySet()) {
            conn.setRequestProperty(key, headers.get(key));
        }
    }

    static <T extends Request> void execute(T request, Request.OnRequestListener<T> listener) {
        // The thread-pool executor lets several requests run at once instead of queuing on the
        // serial default, and the task is stored on the request so it stays reachable from it.
        request.task = new RequestAsync<T>(request, listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String toJson(Object request) throws IllegalAccessException, JSONException {
        // getDeclaredFields covers only the runtime class, so @Param fields inherited from a
        // superclass are not sent.
        Field[] fields = request.getClass().getDeclaredFields();

        JSONStringer writer = new JSONStringer();
        writer.object();

        boolean hasParams = false;
        for (Field field : fields) {
            Param param = field.getAnnotation(Param.class);
            if (param == null) continue;
            field.setAccessible(true);

            // Null object fields are left out, but primitives are always written, even at zero;
            // for example @Param("user_id") String id = "abc" and @Param int count = 0 give
            // {"user_id":"abc","count":0}.
            if (!field.getType().isPrimitive() && field.get(request) == null) continue;

            String key = param.value();
            if (key.equals("")) {
                key = field.getName();
            }
            Cast cast = field.getAnnotation(Cast.class);
            // @Cast replaces the declared type when choosing the branch below, so a field can be
            // written in a different JSON form than its Java type.
            Class<?> type = cast == null ? field.getType() : cast.value();

            writer.key(key);
            if (type == int.class) {
                writer.value(field.getInt(request));
            }
            else if (type == long.class) {
                writer.value(field.getLong(request));
            }
            else if (type == boolean.class) {
                writer.value(field.getBoolean(request));
            } else if (type == float.class) {
                writer.value(field.getFloat(request));
            } else if (type == double.class) {
                writer.value(field.getDouble(request));
            } else if (type == JSONArray.class) {
                // The value's string form is parsed, so a String field cast to JSONArray holding
                // [1,2] is embedded as an array, not a quoted string.
                writer.value(new JSONArray(String.valueOf(field.get(request))));
            } else if (type == JSONObject.class) {
                writer.value(new JSONObject(String.valueOf(field.get(request))));
            } else if (type == String.class) {
                writer.value(field.get(request));
            } else {
                if (field.get(request) == null) {
                    writer.value(null);
                } else {
                    // Any other type is serialised recursively by its own @Param fields and nested
                    // as an object.
                    writer.value(new JSONObject(toJson(field.get(request))));
                }
            }
            hasParams = true;
        }
        writer.endObject();

        // Null when no field qualified, which makes the sender skip the request body entirely.
        return hasParams ? writer.toString() : null;
    }

    private static void mapField(Field field, Object o, JSONObject object) throws IllegalAccessException, InstantiationException {
        // key 정보가 있는지 검사 및 해당 key에 해당하는 값만을 파싱한다.
        String key = null;
        String[] keyChains = null;
        // For example @Key({"data","user","name"}) walks data, then user, then reads name; a
        // single-entry @Key acts as a plain renamed key.
        Key keyAnnotation = field.getAnnotation(Key.class);
        if (keyAnnotation == null) {
            key = field.getName();
        } else {
            keyChains = keyAnnotation.value();
            key = keyChains[0];
            if (keyChains.length <= 1) keyChains = null;
        }
        // A plain key that is absent or JSON null leaves the field at its current value; chains do
        // their own missing checks while walking.
        if (keyChains == null && (!object.has(key) || object.isNull(key))) return;

        Class<?> type = field.getType();
        field.setAccessible(true);

        if (keyChains != null) {
            JSONObject parentObject = object;
            for (int i = 0; i < keyChains.length - 1; ++i) {
                parentObject = parentObject.optJSONObject(keyChains[i]);
                if (parentObject == null) return;
            }
            // A chain always assigns a String, or null when the last key is missing, and returns
            // without assigning if an intermediate object is missing.
            field.set(o, parentObject.optString(keyChains[keyChains.length - 1], null));
        } else {
            // 일반 String 파라미터
            if (String.class == type) {
                field.set(o, object.isNull(key) ? null : object.optString(key, null));
            }
            // 일반 int 파라미터
            else if (int.class == type) {
                // The opt getters fall back on values of the wrong kind, so a non-numeric value
                // becomes 0 here and NaN in the float and double cases.
                field.setInt(o, object.optInt(key));
            }
            // 일반 float 파라미터
            else if (float.class == type) {
                field.setFloat(o, (float) object.optDouble(key));
            }
            // 일반 long 파라미터
            else if (long.class == type) {
                field.setLong(o, object.optLong(key));
            }
            // 일반 double 파라미터
            else if (double.class == type) {
                field.setDouble(o, object.optDouble(key));
            }
            // 일반 boolean 파라미터
            else if (boolean.class == type) {
                StringToBoolean stb = field.getAnnotation(StringToBoolean.class);
                if (stb == null) {
                    field.setBoolean(o, object.optBoolean(key));
                } else {
                    // With @StringToBoolean("Y"), a JSON value "Y" gives true and anything else,
                    // including "N", gives false.
                    String value = stb.value();
                    field.setBoolean(o, value.equals(object.optString(key)));
                }
            }
            // Series of Object or String
            else if (ArrayList.class == type) {
                JSONArray jsonArray = object.optJSONArray(key);
                if (jsonArray == null) return;

                KeyInJSON keyInJSONAnnotation = field.getAnnotation(KeyInJSON.class);
                ParameterizedType pt = (ParameterizedType) field.getGenericType();
                // The element class comes from the field's generic type, so ArrayList<Item> yields
                // Item.
                Class<?> elementType = (Class) pt.getActualTypeArguments()[0];
                if (String.class == elementType) {
                    ArrayList list = new ArrayList();
                    if (keyInJSONAnnotation == null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            list.add(jsonArray.optString(i));
                        }
                    } else {
                        // @KeyInJSON turns an array of objects into strings by taking one named
                        // property from each, skipping elements that are not objects.
                        String keyOfString = keyInJSONAnnotation.value();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject == null) continue;
                            String value = jsonObject.optString(keyOfString);
                            if (value != null) {
                                list.add(value);
                            }
                        }
                    }
                    field.set(o, list);
                } else {
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // Element classes need a no-argument constructor reachable by newInstance;
                        // array entries that are not objects add nothing to the list.
                        Object element = elementType.newInstance();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject == null) continue;

                        fillObject(element, jsonObject);
                        list.add(element);
                    }
                    field.set(o, list);
                }
            } else if (JSONObject.class == type) {
                field.set(o, object.optJSONObject(key));
            } else if (JSONArray.class == type) {
                field.set(o, object.optJSONArray(key));
            }
            // LinkedHashMap
            else if (LinkedHashMap.class == type) {
                JSONArray jsonArray = object.optJSONArray(key);
                if (jsonArray == null) return;

                MapKey mapKey = field.getAnnotation(MapKey.class);
                // @MapKey must supply at least two names: the first reads each entry's title, the
                // second its child array.
                String[] keys = mapKey.value();

                ParameterizedType pt = (ParameterizedType) field.getGenericType();
                pt = (ParameterizedType) pt.getActualTypeArguments()[1];
                // Only map values declared as an ArrayList of some class are built here; other
                // value types leave the field untouched.
                Class<?> collectionType = (Class) pt.getRawType();
                // Map<String, ArrayList<Object>>
                if (ArrayList.class == collectionType) {
                    LinkedHashMap result = new LinkedHashMap();
                    Class<?> childType = (Class) pt.getActualTypeArguments()[0];

                    // 요소의 Type이 String이면 파싱하지 않는다.
                    if (String.class != childType) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ArrayList list = new ArrayList();
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            // For example with @MapKey({"name","items"}),
                            // [{"name":"A","items":[{...},{...}]}] maps to {A=[x, y]}; insertion
                            // order is kept, and a repeated title replaces the earlier list.
                            String title = jsonObject.optString(keys[0]);
                            JSONArray childArray = jsonObject.optJSONArray(keys[1]);
                            for (int j = 0; j < childArray.length(); ++j) {
                                Object element = childType.newInstance();
                                // The title is passed down so that a @DuplicateMapKey field in
                                // each child receives it.
                                mapObject(element, childArray.optJSONObject(j), childType, title);
                                list.add(element);
                            }
                            result.put(title, list);
                        }
                        field.set(o, result);
                    }

                }
            }
            // Object
            else if (!type.isPrimitive()) {
                JSONObject jsonObject = object.optJSONObject(key);
                if (jsonObject == null) return;

                // Any other object type is created and filled from the nested JSON object under
                // the same key; a missing object leaves the field as it was.
                Object element = field.getType().newInstance();
                fillObject(element, jsonObject);
                field.set(o, element);
            }
        }
    }

    private static void mapObject(Object o, JSONObject object, Class<?> cls, String paramTitle) throws IllegalAccessException, InstantiationException {
        if (cls == null) {
            cls = o.getClass();
        }
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            // skip final field, IgnoreMapping and Param fields.
            if (Modifier.isFinal(field.getModifiers()) || field.getAnnotation(IgnoreMapping.class) != null || field.getAnnotation(Param.class) != null) {
                continue;
            }
            // Field marked as map key receives the map key.
            if (paramTitle != null && field.getAnnotation(DuplicateMapKey.class) != null) {
                field.setAccessible(true);
                field.set(o, paramTitle);
                continue;
            }
            mapField(field, o, object);
        }

        // To parse of Superclass
        if (o instanceof Request) {
            cls = cls.getSuperclass();
            if (cls == Request.class) {
                return;
            }
            // The superclass pass gets no title, so @DuplicateMapKey only takes effect in the
            // child class itself.
            mapObject(o, object, cls, null);
        }
    }

    private static void fillObject(Object o, JSONObject object) throws IllegalAccessException, InstantiationException {
        mapObject(o, object, null, null);
    }

    public static final String readStream(InputStream is) throws IOException {
        if (is == null) {
            // A null stream fails at once with NullPointerException rather than returning an empty
            // string.
            throw new NullPointerException("input stream 이 null 입니다.");
        }

        StringWriter writer = new StringWriter();
        // The body is decoded as UTF-8 and read in 1024-char chunks until end of stream, after
        // which both the reader and the stream are closed.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        char[] cbuf = new char[1024];

        while (true) {
            int read = reader.read(cbuf);
            if (read == -1)
                break;
            writer.write(cbuf, 0, read);
        }

        reader.close();
        is.close();

        return writer.toString();
    }

    private static class RequestAsync<T extends Request> extends AsyncTask<Void, Void, T> {

        private T request;
        private Request.OnRequestListener<T> listener;

        RequestAsync(T request, Request.OnRequestListener<T> listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected T doInBackground(Void... params) {
            URL url;
            try {
                url = new URL(request.getUrl());

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed URL returns null without touching the request; deliverResult shows
                // how this still reaches the listener.
                return null;
            }

            HttpURLConnection conn = null;
            OutputStream os;

            // True means POST; any other method sends no body and keeps the connection's default
            // method.
            boolean method = request.getMethod().equals(Request.POST);
            String param = null;

            if (method) {
                try {
                    // A serialisation exception is only printed, leaving param null, so the POST
                    // goes out without a body.
                    param = toJson(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String result = null;

            try {
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);

                // Headers are set before the body is written below, because writing the body opens
                // the connection.
                applyHeaders(conn, request);

                if (method) {
                    conn.setRequestMethod(Request.POST);
                    conn.setDoOutput(true);

                    if (param != null) {
                        request.addLog("param=" + param);
                        os = conn.getOutputStream();
                        OutputStreamWriter osw = new OutputStreamWriter(os);

                        osw.write(param);
                        osw.flush();

                        osw.close();
                        os.close();
                    }
                }

                conn.connect();

                // isResponsed and responseCode are recorded for any status that arrives; an
                // IOException before this point leaves them unchanged.
                request.isResponsed = true;
                request.responseCode = conn.getResponseCode();

                // Only 200 yields a result; any other status, 201 or 204 included, is logged and
                // leaves result null, so the listener gets onError.
                if (request.responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    result = readStream(is);
                } else {
                    // Null for a status below 400, or an answer with no body.
                    InputStream is = conn.getErrorStream();
                    request.addLog(request.getUrl() + "\nerror = " + conn.getResponseCode() + "\n" + (is == null ? "" : readStream(is)));
                }

            } catch (IOException e) {
                Logger.debug(TAG, request.getUrl());
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // This is where isHTTPSuccess is set, and only after mapping and onMapped both
            // complete; with enableMapping false the raw text stays in resultString and onMapped
            // still runs.
            if (result != null) {
                request.resultString = result;
                try {
                    if (request.enableMapping) {
                        fillObject(request, new JSONObject(result));
                    }
                    request.onMapped();
                    request.isHTTPSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a mapping failure the raw body is logged and isHTTPSuccess is not set
                    // here.
                    request.addLog(String.format("result = %s", result));
                }
            }

            return request;
        }

        @Override
        protected void onPostExecute(T request) {
            deliverResult(request);
        }

        protected void deliverResult(T request) {
            // A cancelled task delivers nothing, not even onFinish.
            if (isCancelled()) return;

            // The stored request is used instead of the argument, which is null after a malformed
            // URL, so onFinish and then onError still run in that case.
            this.request.onFinish();

            // A null listener still gets onFinish on its request; only the callback is skipped.
            if (this.request.isHTTPSuccess) {
                if (listener != null)
                    listener.onSuccess(this.request);
            } else {
                if (listener != null)
                    listener.onError(this.request);
            }
        }

    }

}
