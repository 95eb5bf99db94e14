/*
 * Empty createView; only the inherited BaseActivity lifecycle runs here.
 */
package com.zennovex.zennovex.activities.equipment

import com.zennovex.zennovex.activities.BaseActivity

class QRCodeScannerActivity : BaseActivity() { override fun createView() = Unit }
