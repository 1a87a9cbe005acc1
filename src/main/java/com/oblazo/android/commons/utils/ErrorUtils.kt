/*
 * Turns a nullable status code and message into an Error by code range, with one function each for
 * API, push, in-app and inbox errors. Each function replaces a null message with its own name and
 * a null code with a default that matches none of its ranges. A missing code therefore always ends
 * in the catch-all branch. The string constants are fixed message texts kept next to these
 * mappers.
 */
package com.oblazo.android.commons.utils

import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.models.ErrorCode

object ErrorUtils {
    //Errores Inbox Interno
    const val INBOX_IS_REQUESTING_PAGE = "Wait. Is Requesting new page"
    const val INBOX_GET_PAGE_ERROR = "There are no more messages on Inbox"
    const val INBOX_EMPTY = "There are no messages on Inbox"
    const val INBOX_EXTERNAL_ID_NO_REGISTERED = "External Id not registered"
    const val INAPP_ERROR_CONTENT_MESSAGE = "InApp error with content"

    /**
     * Codes 500–599 map to a server error, and 400, 401, 403, 404 and 409 each map to their own
     * code. Anything else, such as 402 or 302, becomes GENERAL_ERROR. Example: apiError(503, null)
     * returns Error(API_SERVER_ERROR, "apiError").
     */
    fun apiError(statusCode: Int?, message: String?) :Error{
        val parMessage = message ?: "apiError"
        val parCode = statusCode ?: 999
        return when {
            //API SERVER ERROR --> 5XX
            (parCode in 500..599) -> {
                Error(ErrorCode.API_SERVER_ERROR, parMessage)
            }
            //API_PARAMETER_MISSING 400
            parCode == 400 -> {
                Error(ErrorCode.API_PARAMETER_MISSING, parMessage)
            }
            //API_APPKEY_NOT_VALID 401
            parCode == 401 -> {
                Error(ErrorCode.API_APPKEY_NOT_VALID, parMessage)
            }
            //API_FORBIDDEN_REQUEST 403
            parCode == 403 -> {
                Error(ErrorCode.API_FORBIDDEN_REQUEST, parMessage)
            }
            //API_DEVICE_NOT_FOUND 404
            parCode == 404 -> {
                Error(ErrorCode.API_DEVICE_NOT_FOUND, parMessage)
            }
            //API_TOPICS_ARE_INSERTED 409
            parCode == 409 -> {
                Error(ErrorCode.API_TOPICS_ARE_INSERTED, parMessage)
            }
            // CUALQUIER OTRO API ERROR
            else -> {
                Error(ErrorCode.GENERAL_ERROR, parMessage)
            }
        }
    }

    /**
     * The ranges are blocks between 1000 and 1699, and any code outside them falls to
     * GENERAL_ERROR. For example, pushError(1450, "x") gives PUSH_TOPICS_ERROR, while
     * pushError(null, null) uses 1999 and gives GENERAL_ERROR with "pushError".
     */
    fun pushError(statusCode: Int?, message: String?) :Error{
        val parMessage = message ?: "pushError"
        val parCode = statusCode ?: 1999
        return when {
            //PUSH_INITIALIZATION_ERROR
            (parCode in 1000..1199) -> {
                Error(ErrorCode.PUSH_INITIALIZATION_ERROR, parMessage)
            }
            //PUSH_RECEPTION_ERROR
            (parCode in 1200..1399) -> {
                Error(ErrorCode.PUSH_RECEPTION_ERROR, parMessage)
            }
            //PUSH_TOPICS_ERROR
            (parCode in 1400..1499) -> {
                Error(ErrorCode.PUSH_TOPICS_ERROR, parMessage)
            }
            //PUSH_DEVICE_ERROR
            (parCode in 1500..1599) -> {
                Error(ErrorCode.PUSH_DEVICE_ERROR, parMessage)
            }
            //PUSH_EVENT_ERROR
            (parCode in 1600..1699) -> {
                Error(ErrorCode.PUSH_EVENT_ERROR, parMessage)
            }
            // CUALQUIER OTRO Push ERROR
            else -> {
                Error(ErrorCode.GENERAL_ERROR, parMessage)
            }
        }
    }

    /**
     * Only 2000–2299 get in-app codes: 2199 is INAPP_ERROR and 2200 is INAPP_POPUP_ERROR.
     */
    fun inappError(statusCode: Int?, message: String?) :Error{
        val parMessage = message ?: "inappError"
        val parCode = statusCode ?: 2999
        return when {
            //INAPP_ERROR
            (parCode in 2000..2199) -> {
                Error(ErrorCode.INAPP_ERROR, parMessage)
            }
            //INAPP_POPUP_ERROR
            (parCode in 2200..2299) -> {
                Error(ErrorCode.INAPP_POPUP_ERROR, parMessage)
            }
            // CUALQUIER OTRO InApp ERROR
            else -> {
                Error(ErrorCode.GENERAL_ERROR, parMessage)
            }
        }
    }

    /**
     * Matches exact codes rather than ranges, so 3002 lands in INBOX_GENERAL_ERROR. Unlike the
     * other mappers, the fallback is the inbox-specific general code rather than GENERAL_ERROR.
     */
    fun inboxError(statusCode: Int?, message: String?) :Error{
        val parMessage = message ?: "inboxError"
        val parCode = statusCode ?: 3999
        return when {
            //INBOX_GET_ERROR
            parCode == 3001 -> {
                Error(ErrorCode.INBOX_GET_ERROR, parMessage)
            }
            //INBOX_GET_PAGE_ERROR
            parCode == 3011 -> {
                Error(ErrorCode.INBOX_GET_PAGE_ERROR, parMessage)
            }
            // ANY OTHER  ERROR
            else -> {
                Error(ErrorCode.INBOX_GENERAL_ERROR, parMessage)
            }
        }
    }
}
