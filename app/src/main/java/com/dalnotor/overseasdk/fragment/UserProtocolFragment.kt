/*
 * Shows a web page named in the fragment's arguments inside a WebView, with a progress bar while
 * it loads and a failure layout with a reload button when a request fails. onCreateView inflates
 * the layout by resource name, binds the views, loads the URL and attaches clients that switch the
 * progress and failure views. onActivityCreated wires the back and reload buttons, and
 * onHiddenChanged loads the URL again whenever the fragment is shown. The back button goes to the
 * login or register screen according to the class name stored under KEY_SOURCE.
 */
package com.dalnotor.overseasdk.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.dalnotor.overseasdk.utils.ResourceUtils

class UserProtocolFragment : BaseFragment() {

    /**
     * KEY_URL holds the page address; KEY_SOURCE holds the simple class name of the fragment that
     * the back button returns to.
     */
    companion object {
        const val KEY_URL = "url"
        const val KEY_SOURCE = "source"
    }

    private lateinit var ivBack: ImageView
    private lateinit var wvUserProtocol: WebView
    private lateinit var pbLoading: ProgressBar
    private lateinit var loadFailLayout: View
    private lateinit var btnReload: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_dalnotor_overseasdk_user_protocl_dialog"),
            container,
            false
        )
        ivBack =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_protocol_dialog_back_iv"))
        wvUserProtocol =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_protocol_dialog_web_view"))
        pbLoading =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_protocol_dialog_progress_bar"))
        loadFailLayout =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_protocol_dialog_load_fail_layout"))
        btnReload =
            view.findViewById(ResourceUtils.getIdByName("com_dalnotor_overseasdk_user_protocol_dialog_reload_btn"))
        // A transparent background lets the layout behind the WebView show through until the page
        // paints.
        wvUserProtocol.setBackgroundColor(Color.TRANSPARENT)
        // With no arguments this is null; with arguments but no such key it is the empty-string
        // default.
        val url = arguments?.getString(KEY_URL, "")
        wvUserProtocol.loadUrl(url)
        wvUserProtocol.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress from 1 to 99 hides any earlier failure layout and shows the bar, so a
                // reload after an error clears the error once loading starts; 100 hides the bar; 0
                // changes nothing.
                when (newProgress) {
                    in 1..99 -> {
                        loadFailLayout.visibility = View.GONE
                        pbLoading.visibility = View.VISIBLE
                    }
                    100 -> pbLoading.visibility = View.GONE
                }
            }
        }
        wvUserProtocol.webViewClient =
            object : WebViewClient() {
                // This overload is called for any failed request the page makes, not just the main
                // document; the failure layout stays visible until progress next falls in 1..99.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    loadFailLayout.visibility = View.VISIBLE
                }
            }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A source matching neither class name, or no source at all, makes the click do nothing.
        ivBack.setOnClickListener {
            when (arguments?.getString(KEY_SOURCE, "")) {
                LoginFragment::class.java.simpleName -> {
                    mActivity?.toLoginFragment()
                }
                RegisterFragment::class.java.simpleName -> {
                    mActivity?.toRegisterFragment()
                }
            }
        }

        // Reloading fires the progress callback again, which hides the failure layout as soon as
        // progress reaches 1.
        btnReload.setOnClickListener {
            wvUserProtocol.reload()
        }
    }

    /**
     * Each time a hide/show transaction makes the fragment visible again, the page is loaded
     * afresh from the same argument.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val url = arguments?.getString(KEY_URL, "")
            wvUserProtocol.loadUrl(url)
        }
    }
}
