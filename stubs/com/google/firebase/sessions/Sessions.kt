// Stand-in for Firebase Sessions' event and its JSON encoder.
package com.google.firebase.sessions

import org.json.JSONObject

enum class EventType { SESSION_START }

class SessionEvent(val eventType: EventType, val sessionId: String)

object SessionEvents {
    object SESSION_EVENT_ENCODER {
        fun encode(event: SessionEvent): String =
            JSONObject().put("eventType", event.eventType.name).put("sessionId", event.sessionId).toString()
    }
}
