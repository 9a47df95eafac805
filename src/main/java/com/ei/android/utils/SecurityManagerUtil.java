/*
 * Sends account requests (login, registration, contact, subscription, two password-restore
 * flavours and a config lookup) to the server as JSON POST bodies and turns the text replies into
 * int codes or small result objects. Each public method follows the same path: fill a JSONObject,
 * post it through the shared connector under an endpoint name, log and swallow any transport
 * exception so that response stays null, then branch on null before parsing. Parsing is left to
 * three private helpers: isLoginSucces for login, responseCode for the numeric "code", and
 * getErrorMessage for the "ErrorMessage" text. No request state is kept between calls, so methods
 * may be called in any order.
 */
package com.ei.android.utils;

import android.util.Log;

import com.ei.android.RestorePasswordActivity;
import com.ei.android.domain.User;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON bodies for account requests and sends them through the shared HttpConnector. Login
 * results use the three constants below. The other calls return the server's "code", 10 when
 * sendPostRequest returns null or throws, or 3 when the body has no readable integer "code".
 */
public class SecurityManagerUtil {
		
	/**
	 * These three values are login's own results and are separate from the raw server codes that
	 * register and the other methods pass back unchanged.
	 */
	public static final int BAD_CONNECTION = 2;
	public static final int LOGIN_FAILD = 1;
	public static final int LOGIN_OK = 0;

	/**
	 * Endpoint names passed to sendPostRequest. REQUEST_URL is used by both requestContact and
	 * requestSubscription.
	 */
	private final String LOGIN_URL = "Login";
	private final String REGISTER_URL = "Register";
	private final String REQUEST_URL = "RequestContact";
	private final String RESTORE_PASSWORD_URL = "RestorePassword";
	private final String RESTORE_PASSWORD2_URL = "RestorePassword2";
	private final String GET_CONFIG_VALUE_URL = "GetConfigValue";

	/**
	 * Every instance fetches the connector singleton when it is constructed, so all of them share
	 * it.
	 */
	private HttpConnector httpConnector = HttpConnector.getInstance();
		
	/**
	 * Makes login request.
	 * @param login
	 * @param password
	 * @return LOGIN_OK, LOGIN_FAILD or BAD_CONNECTION.
	 */
	public int login(String login, String password) {
		// A null from sendPostRequest, or this initial null when it throws, maps to
		// BAD_CONNECTION. Every other result is handed to isLoginSucces.
		String response = null;
		// The body is {"loginName": login, "password": password}. If a put throws, the exception
		// is logged and the partly filled object is still sent.
		JSONObject jObject=new JSONObject();
		try {
	        jObject.put("loginName", login);
	        jObject.put("password", password);
	    } catch (JSONException e) {
	    	Log.e("Security Manager.login", "JSON error");
	    }
		try {
			response = httpConnector.sendPostRequest(LOGIN_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("sendPostRequest", "client protocol exeption!");
		} catch (URISyntaxException e) {
			Log.e("sendPostRequest", "URI syntax exeption!");
		} catch (IOException e) {
			Log.e("sendPostRequest", "IO exeption!");
		}
		if (response != null) {
			// A reply that arrived but is not a success, including one that cannot be parsed,
			// gives LOGIN_FAILD and not BAD_CONNECTION.
			if (isLoginSucces(response))
				return LOGIN_OK;
			else 
				return LOGIN_FAILD;
		}
		else
			return BAD_CONNECTION;

	}
	
	/**
	 * Checks if login request was succesful.
	 * @param loginResponse
	 * @return true if login was ok.
	 */
	private boolean isLoginSucces(String loginResponse) {
		boolean result = false;
		JSONObject rObject=new JSONObject();
		try {
			rObject = new JSONObject(loginResponse);
			// Success needs a readable "code" equal to "0". For example, {"code":"0"} returns
			// true, while {"code":"1"} returns false and logs the whole reply. Bad JSON or a
			// missing "code" goes to the catch and also returns false.
			if (rObject.getString("code").equals("0")) result = true;
			else Log.e("Login Error", loginResponse);
		} catch (JSONException e) {
			Log.e("isLoginSucces", "JSON error");
		}	
		return result;
	}
	
	/**
	 * Makes register request.
	 * @param user
	 * @return response code.
	 */
	public Integer register(User user) {
		String response = null;
		// Eleven profile fields are sent. The getMotherMaideName value goes under
		// "motherMaideName" here and under "securityAnswer" in restorePassword.
		JSONObject jObject=new JSONObject();
		try {
	        jObject.put("email", user.getEmail());
	        jObject.put("firstName", user.getFirstName());
	        jObject.put("lastName", user.getLastName());
	        jObject.put("companyName", user.getCompany());
	        jObject.put("city", user.getCity());
	        jObject.put("stateProvince", user.getStateProvince());
	        jObject.put("zipPostalCode", user.getZipPostalCode());
	        jObject.put("country", user.getCountry());
	        jObject.put("jobTitle", user.getJobtitle());
	        jObject.put("department", user.getDepartment());
	        jObject.put("motherMaideName", user.getMotherMaideName());
	    } catch (JSONException e) {
	    	Log.e("Security Manager.register", "JSON error");
	    }
		try {
			response = httpConnector.sendPostRequest(REGISTER_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("sendPostRequest", "client protocol exeption!");
		} catch (URISyntaxException e) {
			Log.e("sendPostRequest", "URI syntax exeption!");
		} catch (IOException e) {
			Log.e("sendPostRequest", "IO exeption!");
		}
		// If a body arrives but has no readable code, responseCode returns 3. Callers therefore
		// see 10 only when no body was received at all.
		if (response != null)
			return responseCode(response);
		else
			return 10;
	}

	/**
	 * Sends Request Contact Us message.
	 * @param user - user who sends the message.
	 * @return response code.
	 */
	public Integer requestContact(User user) {
		String response = null;
		JSONObject jObject=new JSONObject();
		try {
	        jObject.put("email", user.getEmail());
	        // "firstName" carries the first and last names joined by one space, so "Ann" and "Lee"
	        // become "Ann Lee". By Java string concatenation, a null name appears as the text
	        // "null". Subject and message are fixed strings.
	        jObject.put("firstName", user.getFirstName()+" "+user.getLastName());
	        jObject.put("subject", "some subject");
	        jObject.put("message", "some message");
	    } catch (JSONException e) {
	    	Log.e("Security Manager.requestContact", "JSON error");
	    }
		try {
			response = httpConnector.sendPostRequest(REQUEST_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("sendPostRequest", "client protocol exeption!");
		} catch (URISyntaxException e) {
			Log.e("sendPostRequest", "URI syntax exeption!");
		} catch (IOException e) {
			Log.e("sendPostRequest", "IO exeption!");
		}
		if (response != null)
			return responseCode(response);
		else
			return 10;
	}

	/**
	 * This posts to the same RequestContact endpoint as requestContact, with a body of userName,
	 * contentType and selectedItem. It returns codes the same way as register.
	 */
	public Integer requestSubscription(String userName, String contentType, String selectedItem) {
		String response = null;
		JSONObject jObject=new JSONObject();
		try {
			jObject.put("userName", userName);
			jObject.put("contentType", contentType);
			jObject.put("selectedItem", selectedItem);
		} catch (JSONException e) {
			Log.e("Security Manager.requestSubscription", "JSON error");
		}
		try {
			response = httpConnector.sendPostRequest(REQUEST_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("sendPostRequest", "client protocol exeption!");
		} catch (URISyntaxException e) {
			Log.e("sendPostRequest", "URI syntax exeption!");
		} catch (IOException e) {
			Log.e("sendPostRequest", "IO exeption!");
		}
		if (response != null)
			return responseCode(response);
		else
			return 10;
	}

	/**
	 * Sends restore password request.
	 * @param email - email to which the confirmation will be send.
	 * @return response code and error message.
	 */
	public RestorePassword2Response restorePassword2(String email) {
		String response = null;
		JSONObject jObject=new JSONObject();
		try {
	        jObject.put("email", email);
	    } catch (JSONException e) {
	    	Log.e("Security Manager.restorePassword", "JSON error");
	    }
		try {
			// The body is just {"email": email}, posted to RestorePassword2, which is not the
			// endpoint restorePassword uses.
			response = httpConnector.sendPostRequest(RESTORE_PASSWORD2_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("sendPostRequest", "client protocol exeption!");
		} catch (URISyntaxException e) {
			Log.e("sendPostRequest", "URI syntax exeption!");
		} catch (IOException e) {
			Log.e("sendPostRequest", "IO exeption!");
		}
		// The same body is parsed twice, once for the code and once for the message. An unreadable
		// body gives code 3 with a null message.
		if (response != null)
			return new RestorePassword2Response(responseCode(response), getErrorMessage(response));
		else
			return new RestorePassword2Response(10, "Connection Error. Try later.");
	}

	/**
	 * Sends restore password request.
	 * @param user - user to whom the confirmation password will be send.
	 * @return response code.
	 */
	public Integer restorePassword(User user) {
		String response = null;
		JSONObject jObject=new JSONObject();
		try {
	        // These keys differ from register's ("mail", and lowercase "firstname" and
	        // "lastname"), so register's field names cannot be reused here without changing the
	        // body.
	        jObject.put("mail", user.getEmail());
			jObject.put("firstname", user.getFirstName());
			jObject.put("lastname", user.getLastName());
	        jObject.put("securityAnswer", user.getMotherMaideName());
	    } catch (JSONException e) {
	    	Log.e("Security Manager.restorePassword", "JSON error");
	    }
		try {
			response = httpConnector.sendPostRequest(RESTORE_PASSWORD_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("sendPostRequest", "client protocol exeption!");
		} catch (URISyntaxException e) {
			Log.e("sendPostRequest", "URI syntax exeption!");
		} catch (IOException e) {
			Log.e("sendPostRequest", "IO exeption!");
		}
		if (response != null)
			return responseCode(response);
		else
			return 10;
	}

    /**
     * Checks forgot password mode
     * @return response code and mode.
     */
    public CheckModeResponse checkForgotPasswordMode() {
        // Starts as null, like the other requests, so a thrown exception also ends in the
        // code-10 branch.
        String response = null;
        JSONObject jObject=new JSONObject();
        try {
            // The server is asked for the config value under the key "UseOldForgot".
            jObject.put("key", "UseOldForgot");
        } catch (JSONException e) {
            Log.e("Security Manager.checkForgotPasswordMode", "JSON error");
        }
        try {
            response = httpConnector.sendPostRequest(GET_CONFIG_VALUE_URL, jObject.toString());
        } catch (ClientProtocolException e) {
            Log.e("sendPostRequest", "client protocol exeption!");
        } catch (URISyntaxException e) {
            Log.e("sendPostRequest", "URI syntax exeption!");
        } catch (IOException e) {
            Log.e("sendPostRequest", "IO exeption!");
        }
        if (response != null) {
            RestorePasswordActivity.Mode mode;
            // The quotes and surrounding whitespace are stripped before parsing, so a reply of
            // "\"True\"" becomes True and parseBoolean accepts it regardless of case. Any other
            // text, such as "false", "1" or an empty string, selects EMAIL_CONFIRMATION.
            response = response.replace("\"", "").trim();
            if (Boolean.parseBoolean(response)) {
                mode = RestorePasswordActivity.Mode.FIRST_AND_LAST_NAME;
            } else {
                mode = RestorePasswordActivity.Mode.EMAIL_CONFIRMATION;
            }
            // The code is 0 whenever a body arrived, whatever that body held.
            return new CheckModeResponse(0, mode);
        }
        else {
            // The mode is null here, so callers must check the response code before they use
            // getMode.
            return new CheckModeResponse(10, null);
        }
    }

	/**
	 * Gets response code.
	 * @param registerResponse
	 * @return response code.
	 */
	private static Integer responseCode(String registerResponse) {
		// 3 is the fallback code. For example, {"code":2} returns 2, while a non-JSON body or a
		// missing or unreadable "code" keeps 3.
		Integer resCode = 3;
		JSONObject rObject=new JSONObject();
		try {
			rObject = new JSONObject(registerResponse);
			resCode = rObject.getInt("code");
		} catch (JSONException e) {
			Log.e("isLoginSucces", "JSON error");
		}	
		return resCode;
	}

	private static String getErrorMessage(String response) {
		// This returns null when the body is not JSON or has no "ErrorMessage" key.
		String result = null;
		JSONObject rObject;
		try {
			rObject = new JSONObject(response);
			result = rObject.getString("ErrorMessage");
		} catch (JSONException e) {
			Log.e("isLoginSucces", "JSON error");
		}
		return result;
	}

    /**
     * The constructor is private, so only SecurityManagerUtil creates these, with either code 0
     * and a mode or code 10 and null.
     */
    public static class CheckModeResponse {
        private int responseCode;

        private RestorePasswordActivity.Mode mode;

        private CheckModeResponse(int responseCode, RestorePasswordActivity.Mode mode) {
            this.responseCode = responseCode;
            this.mode = mode;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public RestorePasswordActivity.Mode getMode() {
            return mode;
        }
    }

	/**
	 * This pairs the server code with its error text, or with code 10 and a fixed connection
	 * message when no body arrived.
	 */
	public static class RestorePassword2Response {
		private int code;
		private String message;

		public RestorePassword2Response(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}
	}
}
