// Stand-in for Crashlytics, a crash reporting service that is not rebuilt: it reports nothing.
package com.crashlytics.android

class Crashlytics
