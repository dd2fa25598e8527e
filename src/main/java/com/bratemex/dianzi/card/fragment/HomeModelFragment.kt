package com.bratemex.dianzi.card.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdFragment
import com.bratemex.dianzi.card.adapter.CardModelAdapter
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.CardDataProvider

class HomeModelFragment : AdFragment() {
    companion object {
        fun newInstance(context: Context, type: Int): HomeModelFragment {
            return HomeModelFragment().apply {
                arguments = Bundle().apply { putInt("params_type", type) }
            }
        }
    }

    interface CardSelectListener {
        fun onCardSelected(model: CardModel)
    }

    private lateinit var adapter: CardModelAdapter
    private var currentPosition = -1
    private var listener: CardSelectListener? = null

    fun setListener(listener: CardSelectListener): HomeModelFragment {
        this.listener = listener
        return this
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_model

    private fun dispatchSelected() {
        val cardListener = listener ?: return
        cardListener.onCardSelected(adapter.getItem(currentPosition)!!)
    }

    // Cards of a non-zero type are only handed out directly to VIP users; others see an ad first.
    private fun onItemClicked(type: Int?, position: Int) {
        currentPosition = position
        Log.e("type", "" + type)
        if (type == null || type == 0 || AppSession.getInstance().isVip()) {
            listener?.onCardSelected(adapter.getItem(position)!!)
        } else {
            showAd()
        }
    }

    override fun initView() {
        val cardType = arguments?.getInt("params_type", 0)
        adapter = CardModelAdapter().apply {
            setOnItemClickListener { _, _, position -> onItemClicked(cardType, position) }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_home).apply {
            layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            adapter = this@HomeModelFragment.adapter
        }
        val cards = if (cardType == 1) CardDataProvider.getPresetCards() else CardDataProvider.getEmptyCards()
        adapter.setList(cards)
    }

    // Hands out the card that was clicked before the ad.
    override fun onAdClosed() {
        super.onAdClosed()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_home)
        recyclerView.post { dispatchSelected() }
    }
}
