package com.bratemex.dianzi.card.loginAndVip.model

/** Posted on the default EventBus when the user signs in or out. */
class UserEvent
