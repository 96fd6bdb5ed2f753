/*
 * Pairs a numeric id with a display name for menu entries. The companion predefines nine shared
 * items with ids 0 to 8. Because id and name are var, changing one changes it for every user of
 * that item.
 */
package com.dalmedor.sdk.models

class AMMenuItem(var id: Int, var name: String) {
    companion object {
        val paymentPanel = AMMenuItem(0, "Thanh toán")
        val accountPanel = AMMenuItem(1, "Thông tin cá nhân")
        val newsPanel = AMMenuItem(2, "Tin tức & Fanpage")
        val scratchCard = AMMenuItem(3, "Thẻ cào")
        val creditCard = AMMenuItem(4, "Credit card")
        val guideCard = AMMenuItem(5, "Hướng dẫn")
        val changePasswordAccount = AMMenuItem(6, "Thay đổi mật khẩu")
        val updateProfileAccount = AMMenuItem(7, "Cập nhật thông tin cá nhân")
        val logoutAccount = AMMenuItem(8, "Đăng xuất")
    }
}
