/*
 * Empty interface that LocationRedirectHandler's constructor accepts but does not store.
 */
package com.lorlaria.video;

interface RedirectListener {
}
