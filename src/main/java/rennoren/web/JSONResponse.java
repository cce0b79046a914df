/*
 * Wraps a reply status and message into the JSON body sent back by JSON actions, optionally merged
 * into a caller-supplied object holding the payload. The numeric code travels only inside the body
 * as replyCode; nothing here sets the HTTP status of the response.
 */
package rennoren.web;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONResponse
{
    /**
     * Codes reuse HTTP numbers; the second argument is the default message used when a caller
     * passes none.
     */
    public enum ReplyCode
    {
        OK(200, ""),
        ERROR(400, "Invalid request"),
        ERROR2(409, ""),
        
        UNAUTHORIZED(401, "You are not authorized for this operation\n" +
                                 "Maybe your session ended and you need to log in again");


        private int code;
        private String message;

        ReplyCode(int code)
        {
            this.code = code;
            this.message = "";
        }

        ReplyCode(int code, String message)
        {
            this.code = code;
            this.message = message;
        }

        public int getCode()
        {
            return code;
        }

        public String getMessage()
        {
            return message;
        }
    }

    private JSONObject jsonObject;

    public JSONResponse(ReplyCode code)
    {
        try
        {
            jsonObject = new JSONObject()
                .put("replyCode", code.getCode())
                .put("replyMessage", code.getMessage());
        }
        catch(JSONException ex)
        {
            // JSONException is rethrown unchecked so the constructors need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    public JSONResponse(ReplyCode code, String message)
    {
        try
        {
            jsonObject = new JSONObject()
                .put("replyCode", code.getCode())
                .put("replyMessage", message);
        }
        catch(JSONException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public JSONResponse(ReplyCode code, JSONObject jsonObj)
    {
        try
        {
            // Writes replyCode and replyMessage into the caller's object itself, overwriting those
            // keys if present, so the payload and the reply end up as one object.
            jsonObject = jsonObj
                .put("replyCode", code.getCode())
                .put("replyMessage", code.getMessage());
        }
        catch(JSONException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public JSONResponse(ReplyCode code, String message, JSONObject jsonObj)
    {
        try
        {
            jsonObject = jsonObj
                .put("replyCode", code.getCode())
                .put("replyMessage", message);
        }
        catch(JSONException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public JSONObject getJSONObject()
    {
        return jsonObject;
    }
}
