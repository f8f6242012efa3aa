package com.mellador.activity

import android.app.Activity

/** The launcher activity. */
class MainActivity : Activity()
