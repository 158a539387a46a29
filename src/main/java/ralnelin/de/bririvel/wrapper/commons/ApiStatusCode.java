package ralnelin.de.bririvel.wrapper.commons;

/**
 * This enum class stands for gatekeeper response Http StatusCodes.
 *
 */
public enum ApiStatusCode {
    /**
     * The request has succeeded.<br />
     * The information returned with the response is dependent on the method used in the request, like:
     * <ul>
     * <li>GET an entity corresponding to the requested resource is sent in the response;</li>
     * <li>HEAD the response must only contain the header information and no Entity-Body;</li>
     * <li>POST an entity describing or containing the result of the action;</li>
     * </ul>
     * <p/>
     * 200
     */
    OK(200, true),
    /**
     * The request has been fulfilled and a new resource has been created.<br />
     * The newly created resource can be referenced by the URI(s) returned in the entity of the response, with the most
     * specific URI for the resource given by a Location header field.<br />
     * The response should include an entity containing a list of resource characteristics and location(s) from which
     * the user or user agent can choose the one most appropriate<br />
     * The entity format is specified by the media type given in the Content-Type header field.<br />
     * The origin server must create the resource before returning the 201 status code.<br />
     * If the action cannot be carried out immediately, the server must return a response with status code 202 indicating
     * that the request will be serviced in the future.
     * <p/>
     * 201
     */
    CREATED(201, true),
    /**
     * The server has fulfilled the request but does not need to return an Entity-Body.<br />
     * The response may include new metainformation in the form of entity-headers, which if present should be associated
     * with the requested variant.<br />
     * If the client is a user agent, it should not change its document view from that which caused the request to be
     * sent.<br />
     * This response is primarily intended to allow input for actions to take place without causing a change to the
     * user agent's active document view.<br />
     * The response may include an updated metainformation.
     * <p/>
     * 204
     */
    NO_CONTENT(204, true),
    /**
     * The requested resource resides temporarily under a different URI.<br />
     * The temporary URI should be given in the Location field in the response.<br />
     * Since the redirection may be altered on occasion, the client should continue to use the Request-URI for future
     * requests.<br />
     * This response is only cacheable if indicated by a Cache-Control or Expires header field<br />
     * The temporary URI must be given by a Location field in the response.<br />
     * The user agent must not change the method on the redirected request.
     * <p/>
     * 302
     */
    FOUND(302, true),

    /**
     * The request could not be understood by the server due to malformed syntax<br />
     * The client should not repeat the request without modifications.
     * <p/>
     * 400
     */
    BAD_REQUEST(400, false),
    /**
     * The request requires user authentication<br />
     * The response must include a WWW-Authenticate header field containing a challenge applicable to the requested
     * resource.<br />
     * The client may repeat the request with a suitable Authorization header field.<br />
     * If the request already included Authorization credentials, then the 401 response indicates that authorization has
     * been refused for those credentials.
     * <p/>
     * 401
     */
    UNAUTHORIZED(401, false),
    /**
     * The server understood the request, but is refusing to fulfill it.<br />
     * Authorization will not help and the request should not be repeated.
     * <p/>
     * 403
     */
    FORBIDDEN(403, false),
    /**
     * The server has not found anything matching the Request-URI<br />
     * No indication is given of whether the condition is temporary or permanent.<br />
     * The 410 (Gone) status code should be used if the server knows, through some internally configurable mechanism,
     * that an old resource is permanently unavailable and has no forwarding address.<br />
     * This status code is commonly used when the server does not wish to reveal exactly why the request has been
     * refused, or when no other response is applicable.
     * <p/>
     * 404
     */
    NOT_FOUND(404, false),

    /**
     * The method specified in the Request-Line is not allowed for the resource identified by the Request-URI.<br />
     * The response must include an Allow header field containing a list of valid methods for the requested resource.
     * <p/>
     * 405
     */
    METHOD_NOT_ALLOWED(405, false),
    /**
     * The request could not be completed due to a conflict with the current state of the resource.<br />
     * This code is only allowed in situations where it is expected that the user might be able to resolve the conflict
     * and resubmit the request.<br />
     * The response body should include enough information for the user to recognize the source of the conflict.<br />
     * Ideally, the response entity would include enough information for the user or user agent to fix the problem;
     * however, that may not be possible and is not required.<br />
     * <p/>
     * Conflicts are most likely to occur in response to a PUT request.<br />
     * For example, if versioning were being used and the entity being PUT included changes to a resource
     * <p/>
     * 409
     */
    CONFLICT(409, false),

    /**
     * The server encountered an unexpected condition which prevented it from fulfilling the request.
     * <p/>
     * 500
     */
    INTERNAL_SERVER_ERROR(500, false),
    /**
     * The server does not support the functionality required to fulfill the request.<br />
     * This is the appropriate response when the server does not recognize the request method and is not capable of
     * supporting it for any resource.
     * <p/>
     * 501
     */
    FUNTIONALITY_NOT_IMPLEMENTED(501, false),
    /**
     * The server, while acting as a gateway or proxy, received an invalid response from the upstream server it accessed
     * in attempting to fulfill the request.
     * <p/>
     * 502
     */
    BAD_GATEWAY(502, false),
    /**
     * The server is currently unable to handle the request due to a temporary overloading or maintenance of the server.<br />
     * The implication is that this is a temporary condition which will be alleviated after some delay.<br />
     * If known, the length of the delay may be indicated in a Retry-After header.<br />
     * If no Retry-After is given, the client should handle the response as it would for a 500 response.
     * <p/>
     * Note: The existence of the 503 status code does not imply that a server must use it when becoming overloaded.<br />
     * Some servers may wish to simply refuse the connection.
     * <p/>
     * 503
     */
    SERVICE_TEMPORARILY_UNAVAILABLE(503, false),
    /**
     * The server, while acting as a gateway or proxy, did not receive a timely response from the upstream server
     * specified by the URI (e.g. HTTP, FTP, LDAP) or some other auxiliary server (e.g. DNS) it needed to access in
     * attempting to complete the request.
     * <p/>
     * Using the 504 (Gateway Timeout) response is not recommended unless you really know what the network looks
     * like behind your server.
     * <p/>
     * 504
     */
    GATEWAY_TIMEOUT(504, false),
    /**
     * The server does not support, or refuses to support, the HTTP protocol version that was used in the request message.<br />
     * The server is indicating that it is unable or unwilling to complete the request using the same major version as the client, as described in section 3.1, other than with this error message.<br />
     * The response should contain an entity describing why that version is not supported and what other protocols are supported by that server.
     * <p/>
     * 505
     */
    HTTP_VERSION_NOT_SUPPORTED(505, false);


    /**
     * HTTP status number for this constant. Each constant has a distinct number, which lets
     * valueOf(int) return a single match.
     */
    private int statusCode;
    /**
     * True only for 200, 201, 204 and 302. Every 4xx and 5xx constant is false.
     */
    private boolean success;


    /**
     * Enum constructors are implicitly private. The values are fixed once the constant is created.
     */
    private ApiStatusCode(int statusCode, boolean success) {
        this.statusCode = statusCode;
        this.success = success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return success;
    }


    /**
     * metdod for receiving the proper Response code.
     *
     * @param statusCode :statuscode received from server
     * @return the proper http-response code, or null if none matches
     */
    public static ApiStatusCode valueOf(int statusCode) {
        // Linear scan over the 16 constants. Codes not listed here, such as 202 or 429, give null,
        // so check the result before calling isSuccess(). This overloads the generated
        // valueOf(String) by parameter type and does not replace it.
        for (ApiStatusCode apiStatusCode : values()) {
            if (apiStatusCode.getStatusCode() == statusCode) {
                return apiStatusCode;
            }
        }

        return null;
    }

    /**
     * This method receives the number of http statuscodes
     *
     * @return the number
     */
    public static int length() {
        // values() returns a fresh copy of the array on every call.
        return ApiStatusCode.values().length;
    }

    /**
     * metdod for receiving the Response code at the given index.
     *
     * @param index : index of the statuscode
     * @return the proper http-response code, or null if the index is out of range
     */
    public static ApiStatusCode value(int index) {
        // The index is declaration order, not the status number. value(0) is OK, value(15) is
        // HTTP_VERSION_NOT_SUPPORTED, and value(16) or value(-1) is null. Reordering the constants
        // changes what every index means.
        if ((index >= 0) && (index < length())) {
            return ApiStatusCode.values()[index];
        }
        return null;
    }

    @Override
    public String toString() {
        // Uses name() rather than toString(), so there is no recursion. NOT_FOUND prints as
        // "NOT_FOUND(404, false)".
        return name() + "(" + statusCode + ", " + success + ")";
    }


}
