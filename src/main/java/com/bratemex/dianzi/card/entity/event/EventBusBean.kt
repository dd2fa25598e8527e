package com.bratemex.dianzi.card.entity.event

/**
 * Event posted through EventBus; tag 10001 asks the card screens to reload.
 */
class EventBusBean(var tag: Int)
