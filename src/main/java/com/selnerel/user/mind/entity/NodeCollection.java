package com.selnerel.user.mind.entity;

import java.util.ArrayList;

/**
 * An ordered collection of nodes: a recall stage holds its line first, then the page's other lines.
 */
public class NodeCollection extends ArrayList<TN> {
}
