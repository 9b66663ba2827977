// Stand-in for Firebase Sessions' event, its JSON encoder and the logger that sends it.
package com.google.firebase.sessions

import org.json.JSONObject

enum class EventType { SESSION_START }

class SessionEvent(val eventType: EventType, val sessionId: String)

class EventGDTLogger {
    companion object
}

object SessionEvents {
    object SESSION_EVENT_ENCODER {
        fun encode(event: SessionEvent): String =
            JSONObject().put("eventType", event.eventType.name).put("sessionId", event.sessionId).toString()
    }
}
