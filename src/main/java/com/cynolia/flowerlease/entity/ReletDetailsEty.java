package com.cynolia.flowerlease.entity;

/**
 * A relet's (or trade's) lease, as order/relet.aspx and order/trade.aspx answer it: the same
 * fields as a new lease's.
 */
public class ReletDetailsEty extends FlowopensEty {
}
