/*
 * RecyclerView adapter that shows one row per AMProduct, with the product name in a text view and
 * its value string on a buy button. Assigning a new list to products replaces the data and redraws
 * every row. A tap on a row's buy button goes to onItemClickedListener with that row's product.
 */
package com.dalmedor.sdk.scenes.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.dalmedor.sdk.R
import com.dalmedor.sdk.models.AMProduct

class AMProductAdapter(context: Context) : RecyclerView.Adapter<AMProductAdapter.AMProductViewHolder>() {

    private var mContext = context
    var onItemClickedListener: OnItemClickedListener? = null
    var products: ArrayList<AMProduct> = ArrayList()
        set(value) {
            field = value
            // Only assigning a new list reaches this setter; adding to the current list in place
            // does not refresh the rows.
            notifyDataSetChanged()
        }

    class AMProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        // Initialize SubView
        private val mNameTextView: TextView = itemView.findViewById(R.id.mNameTextView)
        /**
         * The adapter attaches the click handler through this field, so it stays public.
         */
        var mBuyButton: Button = itemView.findViewById(R.id.mBuyButton)

        fun bind(product: AMProduct) {
            mNameTextView.text = product.productName
            mBuyButton.text = product.productValueString
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AMProductAdapter.AMProductViewHolder {
        // Create View Holder
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_product, parent, false)
        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches rows itself.
        return AMProductViewHolder(view)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(viewHolder: AMProductAdapter.AMProductViewHolder, index: Int) {
        // Bind Data to View Holder
        val product = products[index]

        viewHolder.bind(product)
        // Each bind replaces the listener left by a recycled holder and captures this row's
        // product; the listener is read at tap time, so taps do nothing while it is null.
        viewHolder.mBuyButton.setOnClickListener {
            onItemClickedListener?.onItemClick(product)
        }
    }

    interface OnItemClickedListener {
        fun onItemClick(product: AMProduct)
    }
}
