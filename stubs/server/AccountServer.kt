/*
 * Stand-in for the game's account server, which can't be had here. One small HTTP server on this
 * machine that keeps players in memory and answers every AMServices call under /api from the
 * request it gets, with the JSON the SDK's models parse: {"status": 1 or 0, "msg", "time", "data"}.
 * Run alone: see README.md. The tests start one on the port of src/main/assets/and_sdk.txt.
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

class AccountServer(private val port: Int = 8765) {
    class Player(val userId: Int, var username: String, @Transient var password: String, val user_from: String,
                 var user_from_value: String, val game: String, val contentProvider: String) {
        var email = ""
        var mobile = ""
        var socialId = ""
        var deviceId = ""
        var quick_login = false
        var username_qlogin = ""
        var created_at = now()
        var updated_at = created_at
        val last_login_at = mutableMapOf<String, Any>("timezone_type" to 3, "timezone" to "Asia/Ho_Chi_Minh", "date" to created_at)
    }

    class Call(val method: String, val path: String, val params: Map<String, String>)

    companion object {
        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 8765
            AccountServer(port).start()
            println("Account server stand-in on http://127.0.0.1:$port/api")
        }
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    val players = mutableListOf<Player>()
    val calls = mutableListOf<Call>()
    val devices = mutableMapOf<String, String>()
    private val pages = "http://127.0.0.1:$port/pages"

    /** What the config call answers; a test may change a flag before the app starts. */
    val config = mutableMapOf<String, Any>(
        "user_info" to 1, "credit_card" to 1, "payment" to 1, "news_social" to 1, "quick_login" to 1,
        "update_userinfo" to 1, "payment_help" to "$pages/payment-help", "scratch_card" to "$pages/scratch-card",
        "news" to "$pages/news", "fanpage" to "$pages/fanpage")

    fun start(): AccountServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/") { exchange -> answer(exchange) }
        server.createContext("/pages/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/')
            reply(exchange, "text/html", "<html><body><h1>$name</h1></body></html>")
        }
        server.start()
        this.server = server
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    fun callsTo(path: String): List<Call> = synchronized(this) { calls.filter { it.path == path } }

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery ?: ""
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = decode(if (exchange.requestMethod == "GET") query else body)
        val path = exchange.requestURI.path.removePrefix("/api/")
        val result = synchronized(this) {
            calls.add(Call(exchange.requestMethod, path, params))
            route(exchange.requestMethod, path, params)
        }
        reply(exchange, "application/json", gson.toJson(result))
    }

    private fun reply(exchange: HttpExchange, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val key = it.substringBefore('=')
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun ok(msg: String, data: Any? = null) =
        mapOf("status" to 1, "msg" to msg, "time" to System.currentTimeMillis() / 1000, "data" to data)

    private fun fail(msg: String) = mapOf("status" to 0, "msg" to msg, "time" to System.currentTimeMillis() / 1000)

    private fun route(method: String, path: String, p: Map<String, String>): Map<String, Any?> {
        if (p["partner_username"].isNullOrEmpty() || p["sign"].isNullOrEmpty()) return fail("Thiếu thông tin đối tác")
        val game = p["game"] ?: ""
        return when ("$method $path") {
            "GET config" -> ok("", config)
            "GET term" -> ok("", mapOf("id" to 1, "content" to
                    "<h1>Điều khoản sử dụng</h1><p>Người chơi $game đồng ý tuân thủ quy định của trò chơi.</p>"))
            "POST register" -> register(p, game)
            "POST login" -> {
                val player = players.firstOrNull { it.username == p["username"] && !it.quick_login }
                if (player == null || player.password != p["password"]) fail("Sai tài khoản hoặc mật khẩu")
                else ok("Đăng nhập thành công", player)
            }
            "POST login/social" -> social(p, game)
            "POST login/quick" -> quick(p, game)
            "POST password/forgot" -> {
                val player = players.firstOrNull { it.username == p["username"] }
                if (player == null || player.email.isEmpty() || player.email != p["email"]) fail("Tài khoản và email không khớp")
                else ok("Mật khẩu mới đã được gửi tới ${player.email}")
            }
            "PUT password" -> {
                val player = players.firstOrNull { it.userId.toString() == p["userId"] }
                when {
                    player == null -> fail("Không tìm thấy tài khoản")
                    player.password != p["oldpwd"] -> fail("Mật khẩu cũ không đúng")
                    p["pwd"].isNullOrEmpty() -> fail("Mật khẩu mới không hợp lệ")
                    else -> {
                        player.password = p["pwd"]!!
                        ok("Đổi mật khẩu thành công")
                    }
                }
            }
            "PUT profile" -> profile(p)
            "GET products" -> ok("", mapOf("list" to products(game)))
            "POST recharge" -> {
                val sku = p["productId"] ?: ""
                val player = players.firstOrNull { (it.username_qlogin.ifEmpty { it.username }) == p["username"] }
                when {
                    player == null -> fail("Không tìm thấy tài khoản")
                    sku.isEmpty() || products(game).none { it["productId"]!!.endsWith(".$sku") } -> fail("Không có sản phẩm $sku")
                    p["receipt"].isNullOrEmpty() -> fail("Giao dịch không hợp lệ")
                    else -> ok("Nạp $sku thành công cho ${player.username.ifEmpty { player.username_qlogin }}")
                }
            }
            "POST device" -> {
                val token = p["device_token"] ?: ""
                if (token.isEmpty()) fail("Thiếu device_token") else {
                    devices[token] = p["device_id"] ?: ""
                    ok("Đã ghi nhận thiết bị")
                }
            }
            else -> fail("Không có $method $path")
        }
    }

    private fun products(game: String) = listOf(100, 500, 1000).map {
        mapOf("productId" to "com.dalmedor.$game.gold$it", "productName" to "$it vàng", "productValue" to "${it * 220}")
    }

    private fun newPlayer(username: String, password: String, from: String, fromValue: String, p: Map<String, String>) =
        Player(players.size + 1, username, password, from, fromValue, p["game"] ?: "", p["contentProvider"] ?: "")
            .also { players.add(it) }

    private fun register(p: Map<String, String>, game: String): Map<String, Any?> {
        val username = p["username"] ?: ""
        val password = p["password"] ?: ""
        if (username.isEmpty() || password.isEmpty()) return fail("Thiếu tài khoản hoặc mật khẩu")
        if (players.any { it.username == username }) return fail("Tài khoản $username đã tồn tại")
        val player = newPlayer(username, password, "register", "noneRegister", p)
        player.email = p["email"] ?: ""
        player.mobile = p["mobile"] ?: ""
        return ok("Đăng ký thành công tài khoản $username cho $game", player)
    }

    private fun social(p: Map<String, String>, game: String): Map<String, Any?> {
        val socialId = p["socialId"] ?: ""
        val provider = p["provider"] ?: ""
        if (socialId.isEmpty() || provider.isEmpty()) return fail("Thiếu thông tin mạng xã hội")
        val player = players.firstOrNull { it.socialId == socialId && it.user_from_value == provider }
            ?: newPlayer("${provider}_$socialId", "", "social", provider, p).also { it.socialId = socialId }
        return ok("Đăng nhập $provider thành công vào $game", player)
    }

    private fun quick(p: Map<String, String>, game: String): Map<String, Any?> {
        val deviceId = p["deviceId"] ?: ""
        if (deviceId.isEmpty()) return fail("Thiếu mã thiết bị")
        val player = players.firstOrNull { it.quick_login && it.deviceId == deviceId }
            ?: newPlayer("", "", "quick", "quickLogin", p).also {
                it.deviceId = deviceId
                it.quick_login = true
                it.username_qlogin = "q_$deviceId"
            }
        return ok("Chơi ngay thành công vào $game", player)
    }

    private fun profile(p: Map<String, String>): Map<String, Any?> {
        val player = players.firstOrNull { it.userId.toString() == p["userId"] } ?: return fail("Không tìm thấy tài khoản")
        val username = p["username"] ?: ""
        if (player.quick_login && username.isNotEmpty()) {
            if (players.any { it.username == username }) return fail("Tài khoản $username đã tồn tại")
            if (p["password"].isNullOrEmpty()) return fail("Thiếu mật khẩu")
            player.username = username
            player.password = p["password"]!!
            player.quick_login = false
            player.username_qlogin = ""
            player.user_from_value = "noneRegister"
        }
        p["email"]?.let { player.email = it }
        p["mobile"]?.let { player.mobile = it }
        player.updated_at = now()
        return ok("Cập nhật thông tin thành công", player)
    }
}
