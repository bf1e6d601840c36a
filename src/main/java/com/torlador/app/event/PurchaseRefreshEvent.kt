package com.torlador.app.event

/**
 * A trade-in item was added or removed; the trade-in list reloads.
 */
class PurchaseRefreshEvent
