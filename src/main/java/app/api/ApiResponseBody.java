/*
 * Holds a canned HTTP response for MockResponseInterceptor: a status code, a content type, and
 * either a ready body string or an object to serialize. serialize prefers the ready string;
 * otherwise it renders the object with Gson or the Simple XML Persister, depending on format.
 * getMimeType reports the matching media type.
 */
package app.api;

import java.io.StringWriter;
import java.io.Writer;

import com.google.gson.Gson;

import org.json.JSONException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ApiResponseBody {

    public enum SerializationType {
        XML,
        JSON
    }

    private String jsonBody;

    private Object rawBody;

    private SerializationType format = SerializationType.JSON;

    private int statusCode;
    private String contentType = "";

    public String getContentType() {
        return contentType;
    }

    public String serialize() throws JSONException {
        // use raw json body if exists
        String json = jsonBody;
        // A non-empty jsonBody is returned as is, even when format is XML, and rawBody is then
        // ignored.
        if (!(json == null || json.isEmpty())) {
            return getBody();
        }

        if (rawBody == null) return null;

        String serialized = "";

        if (format == SerializationType.JSON) {
            Gson gson = new Gson();
            serialized = gson.toJson(rawBody);

        }
        else {
            Serializer serializer = new Persister();
            Writer model = new StringWriter();

            try {
                serializer.write(rawBody, model);
                serialized = model.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }

        return serialized;
    }

    public String getBody() {
        return jsonBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMimeType() {
        return format == SerializationType.JSON ? "application/json" : "application/xml";
    }

}
