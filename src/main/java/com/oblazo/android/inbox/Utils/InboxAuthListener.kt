package com.oblazo.android.inbox.Utils

import org.json.JSONObject

/**
 * Interfaz para recuperar la configuración de autenticación de la inbox
 */
interface InboxAuthListener {
    /**
     * Obtiene el json de autenticación de la inbox
     */
    val authConfig: JSONObject
}
