/*
 * Landscape variant of the home screen; it inherits all behavior from HomeActivity unchanged.
 */
package com.xiaomi.gameboosterglobal.home

class LandscapeHomeActivity : HomeActivity()
