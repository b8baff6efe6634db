package com.NorriRen.Admin;

/**
 * Held by CustomUnityPlayerActivity; the activity only constructs it and opens WhatsApp itself
 * (OpenWhatsapp), so the class carries no members.
 */
class WhatsappManager {
}
