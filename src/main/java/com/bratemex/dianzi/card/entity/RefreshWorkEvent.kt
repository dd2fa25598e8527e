package com.bratemex.dianzi.card.entity

/**
 * 刷新作品列表
 */
class RefreshWorkEvent {
}
