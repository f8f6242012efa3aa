package com.mellador.activity

import com.facebook.react.ReactActivity

/** The launcher activity: the React Native activity. */
class MainActivity : ReactActivity()
