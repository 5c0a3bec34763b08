// Stand-in for the code-scanner library's CodeScannerView (that library isn't served here). The
// app only names the type, so a plain View does.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)
