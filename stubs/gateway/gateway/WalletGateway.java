/*
 * Serves the payment module's endpoints from memory: merchants and wallets load once from
 * wallets.json, and tokens, one-time codes and transactions live only in maps until the process
 * ends. Each request needs the Basic credentials of a known merchant (else 401) and a Module
 * header equal to the Base64 of that merchant's key (else 403); a JSON error gives 400 and an
 * unknown path 404. A payment runs GetToken, then Checkout with that token, then Payment, which
 * needs the Checkout record and the same amount, debits the wallet and drops the token.
 * ValidateUser and ValidateOTP check a PIN and a code on their own, and Confirm looks up a
 * finished transaction. Tokens and transactions draw on one counter, so a first payment yields TK1
 * and then TX2.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wallet gateway, a server that can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the endpoints the payment module calls, from the merchants and wallets in
 * wallets.json beside it and what earlier requests recorded. The one-time code that the gateway
 * sends by SMS is printed on this console instead.
 */
public final class WalletGateway implements HttpHandler {

    /**
     * The payment URL's path; a caller passes base URL + this path as the payment URL.
     */
    public static final String PAYMENT_PATH = "Checkout";

    // merchant by "user:password", wallet by mobile number
    private final Map<String, JSONObject> merchants = new HashMap<>();
    private final Map<String, JSONObject> wallets = new HashMap<>();
    // what requests recorded: token by TokenId, last one-time code by mobile number, transaction by id
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, JSONObject> transactions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private int lastId;

    public WalletGateway(int port) throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = WalletGateway.class.getResourceAsStream("wallets.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray list = data.getJSONArray("merchants");
        for (int i = 0; i < list.length(); i++) {
            JSONObject merchant = list.getJSONObject(i);
            merchants.put(merchant.getString("user") + ":" + merchant.getString("password"), merchant);
        }
        list = data.getJSONArray("wallets");
        for (int i = 0; i < list.length(); i++) {
            wallets.put(list.getJSONObject(i).getString("msisdn"), list.getJSONObject(i));
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts the stand-in on the given port (default 8080) until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        WalletGateway gateway = new WalletGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Wallet gateway stand-in: base URL " + gateway.getBaseUrl()
                + ", payment URL " + gateway.getBaseUrl() + PAYMENT_PATH);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ===========================================================
    // Requests
    // ===========================================================

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer = null;
        try {
            JSONObject merchant = merchants.get(credentials(exchange.getRequestHeaders().getFirst("Authorization")));
            // Headers keeps one spelling of a name, so "module" and "Module" both read here
            String module = exchange.getRequestHeaders().getFirst("Module");
            if (merchant == null) {
                status = 401;
            } else if (!encode(merchant.getString("key")).equals(module)) {
                status = 403;
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = answer(exchange.getRequestURI().getPath().substring(1), merchant, new JSONObject(body));
                status = answer == null ? 404 : 200;
            }
        } catch (JSONException e) {
            status = 400;
        }

        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject merchant, JSONObject request) throws JSONException {
        String merchantCode = merchant.getString("code");
        String msisdn = request.optString("Msisdn");
        JSONObject wallet = wallets.get(msisdn);

        switch (path) {
            case "Web/GetToken": {
                BigDecimal amount = amount(request.optString("Amount"));
                if (!merchantCode.equals(request.optString("MerchantCode")) || amount == null) {
                    return reply(1, "Unknown merchant code or invalid amount.").put("TokenId", "");
                }
                String tokenId = "TK" + (++lastId);
                tokens.put(tokenId, new JSONObject().put("merchant", merchantCode).put("amount", amount.toPlainString()));
                return reply(0, "Token issued.").put("TokenId", tokenId);
            }

            case PAYMENT_PATH: {
                JSONObject token = tokens.get(request.optString("TokenId"));
                BigDecimal amount = amount(request.optString("Amount"));
                if (token == null || !merchantCode.equals(token.getString("merchant")) || amount == null) {
                    return reply(1, "Unknown token or invalid amount.");
                }
                token.put("amount", amount.toPlainString()).put("referenceId", request.optString("ReferenceId"));
                return reply(0, "Payment recorded.");
            }

            case "Web/V2/ValidateUser":
                if (wallet == null) {
                    return reply(102, "Wallet not found.");
                }
                if (!wallet.getString("pin").equals(request.optString("Pin"))) {
                    return reply(101, "Invalid PIN.");
                }
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(msisdn, otp);
                System.out.println("Wallet gateway stand-in: one-time code for " + msisdn + " is " + otp);
                return reply(100, "OTP sent.");

            case "Web/V2/ValidateOTP":
                return request.optString("Otp").equals(otps.get(msisdn)) ? reply(0, "OTP verified.") : reply(1, "Invalid OTP.");

            case "Web/Payment":
                return pay(merchantCode, wallet, request);

            case "Web/Confirm": {
                JSONObject transaction = transactions.get(request.optString("TransactionId"));
                boolean found = transaction != null && merchantCode.equals(transaction.getString("merchant"))
                        && msisdn.equals(transaction.getString("msisdn"))
                        && request.optString("RefId").equals(transaction.getString("refId"));
                return found ? reply(0, "Payment confirmed.") : reply(1, "Payment not found.");
            }
        }
        return null;
    }

    /**
     * Debits the wallet for a token that the payment URL recorded for this merchant and amount.
     */
    private JSONObject pay(String merchantCode, JSONObject wallet, JSONObject request) throws JSONException {
        String tokenId = request.optString("TokenId");
        JSONObject token = tokens.get(tokenId);
        BigDecimal amount = amount(request.optString("Amount"));
        String reason = null;
        if (token == null || !token.has("referenceId") || !merchantCode.equals(token.getString("merchant"))
                || amount == null || amount.compareTo(new BigDecimal(token.getString("amount"))) != 0) {
            reason = "No payment recorded for this token and amount.";
        } else if (wallet == null || !wallet.getString("pin").equals(request.optString("Pin"))) {
            reason = "Invalid wallet or PIN.";
        } else if (new BigDecimal(wallet.getString("balance")).compareTo(amount) < 0) {
            reason = "Insufficient balance.";
        }
        if (reason != null) {
            return reply(1, reason).put("TransactionId", "");
        }

        wallet.put("balance", new BigDecimal(wallet.getString("balance")).subtract(amount).toPlainString());
        tokens.remove(tokenId);
        String transactionId = "TX" + (++lastId);
        transactions.put(transactionId, new JSONObject().put("merchant", merchantCode)
                .put("msisdn", wallet.getString("msisdn")).put("refId", request.optString("RefId")));
        return reply(0, "Payment successful.").put("TransactionId", transactionId);
    }

    // ===========================================================
    // Helpers
    // ===========================================================

    private static JSONObject reply(int code, String description) throws JSONException {
        return new JSONObject().put("ResponseCode", code).put("ResponseDescription", description);
    }

    /**
     * A positive amount, or null.
     */
    private static BigDecimal amount(String value) {
        try {
            BigDecimal amount = new BigDecimal(value);
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * "user:password" of an HTTP Basic Authorization header, or null.
     */
    private static String credentials(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
