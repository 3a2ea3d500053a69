/*
 * LOCAL STAND-IN for GoLite's AI services (DeepSeek / Doubao "ark" chat and Doubao Responses,
 * network/ai/*). No model runs here: answers are computed from the request by small rules.
 *
 *   POST /ai/chat/completions  (any path under /ai/ ending in /chat/completions)
 *        OpenAI-style {model, messages[], stream?}. "stream":true answers SSE
 *        `data: {"choices":[{"delta":{"content":"..."}}]}\n\n` chunks then `data: [DONE]\n\n`;
 *        otherwise {"choices":[{"message":{"role":"assistant","content":"..."}}]}.
 *        - WorkoutAIManager food prompt ("用户饮食笔记："): the note is split into items, each matched
 *          against FOODS (Chinese/English names) with its count or grams -> flat JSON
 *          {"calorie":int,"aiComment":str}, calorie = sum of the per-item kcal listed in aiComment.
 *        - WorkoutAIManager workout prompt ("用户输入内容如下："): name, duration, distance parsed ->
 *          kcal = MET x kg x hours (kg from the "当前" line, else 60) ->
 *          {"name","calorie","aiComment","distance","aiScore"}.
 *        - anything else is the coach chat: the reply quotes the figures found in the profile in the
 *          system prompt and in the user-data message (weights, water, meals, workouts) and the question.
 *        aiComment / reply language follows the language_lock message (zh* -> Chinese, else English).
 *   POST /ai/responses  (any path under /ai/ ending in /responses)
 *        Doubao Responses {input:[{role, content:[{type:"input_image", image_url}, {type:"input_text"}]}]}.
 *        image_url must be a local-store URL (or a data: URL). The FoodRecognitionResult JSON is put in
 *        output[0].content[0].text: total weightInGrams = clamp(bytes/200, 30, 1000) g, split over 1-3
 *        FOODS entries picked by the image's MD5; a non-image gives foodItems [] and a reason.
 * Errors: HTTP 400 {"error":{"message","type":"invalid_request_error"}}.
 */
package emmo.golite.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static emmo.golite.stubs.server.StubServer.*;

/**
 * Answers the app's chat-completions and Responses requests with text worked out by fixed rules
 * instead of a model. handle parses the body and routes it by path suffix. chat gathers every
 * message's text and picks the food, workout or coach branch from markers in the last user
 * message. It then sends the answer whole or as a server-sent-event stream. responses loads the
 * image from a data URL or the local store and builds a food result from its bytes. Replies are in
 * Chinese or English, as zh decides.
 */
final class Ai {
    private Ai() {}

    /** zh names; en names; kcal/100g; grams per portion; carbs; protein; fat; fiber (g/100g); 1 = vegetable/fruit. */
    static final String[] FOODS = {
            "米饭,白米饭,大米饭;rice,steamed rice;116;200;25.9;2.6;0.3;0.3;0",
            "糙米饭;brown rice;111;200;23;2.6;0.9;1.8;0",
            "馒头;steamed bun,mantou;223;100;47;7;1.1;1.3;0",
            "包子;baozi,stuffed bun;227;80;32;8;7.5;1.2;0",
            "饺子,水饺;dumpling,dumplings;240;25;26;9;11;1.5;0",
            "面条,拉面;noodles,noodle,ramen;137;250;25;4.5;2;1;0",
            "面包,吐司;bread,toast;265;35;49;9;3.2;2.7;0",
            "燕麦,燕麦片;oatmeal,oats;377;40;66;13;7;10;0",
            "粥,白粥,稀饭;porridge,congee;46;250;10;1;0.3;0.1;0",
            "玉米;corn;112;150;22.8;4;1.2;2.9;1",
            "红薯,地瓜;sweet potato;86;200;20;1.6;0.1;3;1",
            "土豆,马铃薯;potato,potatoes;77;150;17;2;0.1;2.2;1",
            "鸡蛋,水煮蛋,煮鸡蛋;egg,eggs,boiled egg;144;50;2.8;13.3;8.8;0;0",
            "牛奶;milk;54;250;3.4;3;3.2;0;0",
            "酸奶;yogurt,yoghurt;72;150;9.3;2.5;2.7;0;0",
            "豆浆;soy milk,soymilk;31;250;1.2;3;1.6;0.4;0",
            "豆腐;tofu;81;100;4.2;8.1;3.7;0.4;0",
            "鸡胸肉,鸡胸;chicken breast,chicken;133;150;0;24.6;3;0;0",
            "鸡腿;chicken leg,drumstick;181;120;0;20;11;0;0",
            "牛肉,牛排;beef,steak;125;150;2;20;4.2;0;0",
            "猪肉,瘦肉;pork,lean pork;143;100;1.5;20.3;6.2;0;0",
            "鱼,鱼肉;fish;100;150;0;18;3;0;0",
            "三文鱼;salmon;208;100;0;20;13;0;0",
            "虾,虾仁;shrimp,prawn,prawns;93;15;0;18.6;0.8;0;0",
            "西兰花;broccoli;36;100;4.3;4.1;0.6;1.6;1",
            "青菜,蔬菜,白菜,菠菜;vegetables,greens,spinach,cabbage;20;150;3;1.5;0.3;1.2;1",
            "沙拉;salad;40;200;5;1.5;1.5;2;1",
            "番茄,西红柿;tomato,tomatoes;18;150;3.9;0.9;0.2;1.2;1",
            "黄瓜;cucumber;16;150;3.6;0.7;0.1;0.5;1",
            "苹果;apple,apples;53;200;13.7;0.4;0.2;1.7;1",
            "香蕉;banana,bananas;93;120;22;1.4;0.2;1.2;1",
            "橙子,橘子;orange,oranges;48;200;11;0.8;0.2;0.6;1",
            "葡萄;grape,grapes;45;150;10.3;0.5;0.2;0.4;1",
            "西瓜;watermelon;31;250;7.9;0.6;0.1;0.3;1",
            "坚果,核桃,杏仁;nuts,walnut,almond,almonds;600;30;20;18;52;8;0",
            "花生;peanut,peanuts;574;30;16;24.8;44.3;8;0",
            "咖啡,美式;coffee,americano;2;250;0.3;0.1;0;0;0",
            "拿铁;latte;55;350;5;3;3;0;0",
            "奶茶;milk tea,bubble tea;60;500;10;0.6;2;0;0",
            "可乐;cola,coke;43;330;10.6;0;0;0;0",
            "啤酒;beer;32;330;3;0.4;0;0;0",
            "汉堡;hamburger,burger;250;200;28;12;10;1.5;0",
            "披萨,比萨;pizza;266;100;33;11;10;2;0",
            "薯条;fries,french fries;312;100;41;3.4;15;3.8;0",
            "炸鸡;fried chicken;280;150;10;20;18;0;0",
            "巧克力;chocolate;546;30;60;5;31;7;0",
            "蛋糕;cake;348;100;55;5;13;0.6;0",
            "饼干;biscuit,biscuits,cookie,cookies;450;10;70;7;16;2;0"};

    /** zh names; en names; MET (Compendium of Physical Activities, rounded). */
    static final String[] WORKOUTS = {
            "跑步,慢跑,夜跑,晨跑,跑步机;run,running,jog,jogging,treadmill;9.8", "快走,健走;brisk walk,power walk;4.3",
            "散步,走路,步行;walk,walking;3.5", "骑行,骑车,自行车,单车,动感单车;cycling,bike,biking,spinning;7.5",
            "游泳;swim,swimming;7.0", "跳绳;jump rope,skipping;11.0", "瑜伽;yoga;2.5", "普拉提;pilates;3.0",
            "力量,举铁,撸铁,健身,器械,深蹲,卧推;strength,weight training,weights,gym,squat,bench press;5.0",
            "hiit,高强度间歇,波比;hiit,burpee,burpees;8.0", "篮球;basketball;6.5", "足球;football,soccer;7.0",
            "羽毛球;badminton;5.5", "网球;tennis;7.3", "乒乓球;table tennis,ping pong;4.0", "爬山,登山,徒步;hiking,hike;6.0",
            "跳舞,舞蹈,尊巴,跳操,有氧操;dance,dancing,zumba,aerobics;6.0", "椭圆机;elliptical;5.0",
            "划船,划船机;rowing,row;7.0", "爬楼梯,爬楼;stairs,stair climbing;8.0", "拳击;boxing;7.8"};

    static final String NUM = "(\\d+(?:\\.\\d+)?)";
    static final String COUNT_UNITS = "个|根|碗|杯|片|份|只|块|颗|盘|串|瓶|罐|盒|勺|条|张|袋";
    static final Pattern QTY = Pattern.compile(NUM + "\\s*(千克|公斤|kg|克|grams?|g|毫升|ml|升|l|斤|两|" + COUNT_UNITS + "|bowls?|cups?|slices?|pieces?|pcs)?(?![a-z])");
    static final Pattern CN_QTY = Pattern.compile("([零一二两三四五六七八九十半]+)(?=\\s*(" + COUNT_UNITS + "|克|斤|两|毫升|升|公斤|千克))");

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex, String path, byte[] raw) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) { error(ex, 405, "POST only"); return; }
        JSONObject b;
        try { b = parseBody(raw); } catch (Fail f) { error(ex, 400, f.getMessage()); return; }
        if (path.endsWith("/chat/completions")) chat(ex, b);
        else if (path.endsWith("/responses")) responses(ex, b);
        else error(ex, 404, "unknown AI path " + path);
    }

    static void error(HttpExchange ex, int status, String msg) throws IOException {
        sendJson(ex, status, obj("error", obj("message", msg, "type", "invalid_request_error")));
    }

    private static String text(Object content) {
        if (content instanceof String) return (String) content;
        StringBuilder sb = new StringBuilder();
        if (content instanceof JSONArray) for (Object o : (JSONArray) content)
            if (o instanceof JSONObject && ((JSONObject) o).getString("text") != null) sb.append(((JSONObject) o).getString("text"));
        return sb.toString();
    }

    static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Chinese unless a language_lock names another language (or, without one, the text has no CJK). */
    static boolean zh(String all, String userText) {
        // A language_lock phrase such as "Reply strictly in en-US" decides the language. Without
        // one, any CJK character in the user's own text picks Chinese.
        String lang = find(all, "(?:Reply strictly in|must be written in)\\s+([A-Za-z-]+)");
        return lang != null ? lang.toLowerCase(Locale.ROOT).startsWith("zh") : userText.matches("(?s).*[\\u4e00-\\u9fa5].*");
    }

    static String t(boolean zh, String a, String b) { return zh ? a : b; }

    static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v); }

    // ---------------------------------------------------------------- chat completions

    static void chat(HttpExchange ex, JSONObject b) throws IOException {
        JSONArray msgs = b.getJSONArray("messages");
        if (msgs == null || msgs.isEmpty()) { error(ex, 400, "messages is required"); return; }
        StringBuilder all = new StringBuilder();
        String last = "";
        for (Object o : msgs) {
            JSONObject m = (JSONObject) o;
            String c = text(m.get("content"));
            all.append(c).append('\n');
            if ("user".equals(m.getString("role"))) last = c;
        }
        String content;
        if (last.contains("用户饮食笔记：")) content = foodEstimate(last, zh(all.toString(), find(last, "用户饮食笔记：(.*)")));
        else if (last.contains("用户输入内容如下：")) content = workoutEstimate(last, zh(all.toString(), find(last, "用户输入内容如下：(.*)")));
        else content = coachReply(msgs, zh(all.toString(), last));
        String model = b.getString("model") == null ? "local-stub-chat" : b.getString("model");
        String id = "chatcmpl-" + hex(8);
        long created = now() / 1000;
        if (!b.getBooleanValue("stream")) {
            // Token counts do not come from a tokenizer: each is half the character count of the
            // prompt text or the reply, so a 400-character prompt reports 200 prompt tokens.
            sendJson(ex, 200, obj("id", id, "object", "chat.completion", "created", created, "model", model,
                    "choices", List.of(obj("index", 0, "message", obj("role", "assistant", "content", content), "finish_reason", "stop")),
                    "usage", obj("prompt_tokens", all.length() / 2, "completion_tokens", content.length() / 2, "total_tokens", (all.length() + content.length()) / 2)));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        List<JSONObject> deltas = new ArrayList<>();
        deltas.add(obj("role", "assistant"));
        // The reply is cut into pieces of 12 code points rather than chars, so a surrogate pair is
        // never split. A role-only delta comes first, and an empty delta carrying finish_reason
        // stop comes last.
        int[] cps = content.codePoints().toArray();
        for (int i = 0; i < cps.length; i += 12) deltas.add(obj("content", new String(cps, i, Math.min(12, cps.length - i))));
        deltas.add(obj());
        for (int i = 0; i < deltas.size(); i++) {
            JSONObject chunk = obj("id", id, "object", "chat.completion.chunk", "created", created, "model", model,
                    "choices", List.of(obj("index", 0, "delta", deltas.get(i), "finish_reason", i == deltas.size() - 1 ? "stop" : null)));
            out.write(("data: " + JSON.toJSONString(chunk) + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The 10 ms pause makes the chunks arrive one by one. An interrupt ends the loop
            // early, but [DONE] is still sent.
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
        }
        out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // ---------------------------------------------------------------- food note -> kcal

    /** The FOODS row whose name occurs in s (longest name wins): {row index, matched name}, or null. */
    static Object[] matchFood(String s) {
        String low = s.toLowerCase(Locale.ROOT);
        Object[] best = null;
        for (int i = 0; i < FOODS.length; i++) {
            String[] f = FOODS[i].split(";");
            for (String n : (f[0] + "," + f[1]).split(","))
                if (low.contains(n) && (best == null || n.length() > ((String) best[1]).length())) best = new Object[]{i, n};
        }
        return best;
    }

    static double cnNumber(String s) {
        if (s.equals("半")) return 0.5;
        String digits = "零一二三四五六七八九";
        double total = 0, cur = 0;
        for (char c : s.replace('两', '二').toCharArray()) {
            if (c == '十') { total += (cur == 0 ? 1 : cur) * 10; cur = 0; }
            else if (c == '百') { total += (cur == 0 ? 1 : cur) * 100; cur = 0; }
            else if (c == '半') cur += 0.5;
            else cur = digits.indexOf(c);
        }
        return total + cur;
    }

    /** grams for an explicit weight/volume unit, or -1 when the quantity is a count. */
    static double gramsPerUnit(String unit) {
        if (unit == null) return -1;
        switch (unit) {
            case "千克": case "公斤": case "kg": case "升": case "l": return 1000;
            case "克": case "g": case "gram": case "grams": case "毫升": case "ml": return 1;
            case "斤": return 500;
            case "两": return 50;
            default: return -1;
        }
    }

    /**
     * Splits the note on punctuation and joining words and matches each piece against FOODS. A
     * weight unit gives grams directly; a count multiplies the row's portion grams; an unmatched
     * piece is costed at 150 kcal per 100 g. For "鸡蛋2个", the egg row gives 2 × 50 g = 100 g,
     * round(100 × 144 / 100) = 144 kcal and 13.3 g protein. That is under the 900 kcal cap and
     * above 15% protein, so only the vegetable reminder is added.
     */
    static String foodEstimate(String prompt, boolean zh) {
        String note = find(prompt, "用户饮食笔记：(.*)");
        if (note == null) note = "";
        String meal = find(prompt, "饮食类型：(\\S+)");
        List<String> lines = new ArrayList<>();
        int total = 0;
        double protein = 0;
        boolean veg = false;
        for (String seg : note.split("[，,、;；。\\n]|和|以及|\\+|&|\\band\\b")) {
            seg = seg.trim();
            if (seg.isEmpty()) continue;
            Object[] hit = matchFood(seg);
            String rest = hit == null ? seg : seg.toLowerCase(Locale.ROOT).replaceFirst(Pattern.quote((String) hit[1]), " ");
            double count = 1, grams = -1;
            String unitText = null;
            Matcher m = QTY.matcher(rest.toLowerCase(Locale.ROOT));
            Matcher c = CN_QTY.matcher(rest);
            if (m.find()) {
                double q = Double.parseDouble(m.group(1)), g = gramsPerUnit(m.group(2));
                if (g > 0) grams = q * g; else count = q;
                if (m.group(2) != null) unitText = num(q) + (m.group(2).matches("[a-z]+") ? " " : "") + m.group(2);
            } else if (c.find()) {
                double q = cnNumber(c.group(1));
                String u = rest.substring(c.end()).trim().substring(0, 1);
                double g = gramsPerUnit(u.equals("毫") || u.equals("公") || u.equals("千") ? rest.substring(c.end()).trim().substring(0, 2) : u);
                if (g > 0) grams = q * g; else count = q;
                unitText = c.group(1) + u;
            } else if (rest.toLowerCase(Locale.ROOT).contains("half")) count = 0.5;
            String name;
            double kcal100, unitG;
            if (hit == null) {
                name = seg.replaceAll("[0-9.]+|[零一二两三四五六七八九十半]+(?=[个根碗杯片份只块颗盘串瓶罐盒勺条张袋克斤两])|[个根碗杯片份只块颗盘串瓶罐盒勺条张袋克斤两]", "").trim();
                if (name.isEmpty()) continue;
                kcal100 = 150; unitG = 100;
            } else {
                String[] f = FOODS[(Integer) hit[0]].split(";");
                name = zh ? f[0].split(",")[0] : f[1].split(",")[0];
                kcal100 = Double.parseDouble(f[2]); unitG = Double.parseDouble(f[3]);
                veg |= f[8].equals("1");
                protein += Double.parseDouble(f[5]) * (grams > 0 ? grams : count * unitG) / 100;
            }
            if (grams < 0) grams = count * unitG;
            int kcal = (int) Math.round(grams * kcal100 / 100);
            total += kcal;
            String qty = unitText != null ? unitText : num(count) + t(zh, "份", count == 1 ? " portion" : " portions");
            lines.add(name + " " + qty + t(zh, "（约" + num(grams) + "g）≈ ", " (~" + num(grams) + " g) ≈ ") + kcal + "kcal"
                    + (hit == null ? t(zh, "（未收录，按150kcal/100g估算）", " (not in the table, estimated at 150 kcal/100 g)") : ""));
        }
        StringBuilder cm = new StringBuilder();
        if (lines.isEmpty()) cm.append(t(zh, "没有从笔记中识别出食物，请写成“食物+数量”，例如：鸡蛋2个，米饭1碗。",
                "No food was found in the note; write it as food and amount, e.g. 2 eggs, 1 bowl of rice."));
        else {
            cm.append(t(zh, "估算明细：", "Breakdown: ")).append(String.join(t(zh, "；", "; "), lines))
                    .append(t(zh, "。合计约" + total + "kcal。", ". Total about " + total + " kcal. "));
            int limit = "snack".equals(meal) ? 300 : "breakfast".equals(meal) ? 700 : 900;
            if (total > limit) cm.append(t(zh, "这一餐热量偏高，下一餐可以清淡些。", "This meal is on the high side; keep the next one lighter. "));
            if (total > 0 && protein * 4 / total < 0.15) cm.append(t(zh, "蛋白质偏少，可以加一份鸡蛋、豆腐或瘦肉。", "Protein is low; add an egg, tofu or lean meat. "));
            if (!veg) cm.append(t(zh, "记得搭配一些蔬菜或水果。", "Remember to add some vegetables or fruit."));
        }
        return JSON.toJSONString(obj("calorie", total, "aiComment", cm.toString().trim().replaceAll("[{}]", "")));
    }

    // ---------------------------------------------------------------- workout -> kcal

    static String workoutEstimate(String prompt, boolean zh) {
        // Energy is MET × kg × hours, with the weight taken from a "当前 … kg" figure or else 60 kg.
        // For "跑步,30分钟,5公里", the run row gives MET 9.8, and the 10 km/h pace replaces it with 10.
        // That gives 10 × 60 × 0.5 h = 300 kcal and a score of round(35 + 30 + 12) = 77.
        String input = find(prompt, "用户输入内容如下：(.*)");
        if (input == null) input = "";
        String low = input.toLowerCase(Locale.ROOT);
        String[] parts = input.split("[,，]");
        String name = parts[0].trim().isEmpty() ? t(zh, "运动", "Workout") : parts[0].trim();
        String detail = parts.length > 1 ? String.join(",", java.util.Arrays.copyOfRange(parts, 1, parts.length)).toLowerCase(Locale.ROOT) : "";
        String kgText = find(prompt, "当前[^\\n]*?(?:体重[：: ]*)?(\\d+(?:\\.\\d+)?)\\s*(?:kg|公斤)");
        double kg = kgText == null ? 60 : Double.parseDouble(kgText);
        double met = 4.0, typicalKmh = 0;
        String kind = "";
        int bestLen = 0;
        for (String w : WORKOUTS) {
            String[] f = w.split(";");
            for (String n : (f[0] + "," + f[1]).split(","))
                if (low.contains(n) && n.length() > bestLen) { bestLen = n.length(); met = Double.parseDouble(f[2]); kind = f[1].split(",")[0]; }
        }
        if (kind.equals("run")) typicalKmh = 9; else if (kind.equals("walk") || kind.equals("brisk walk")) typicalKmh = 5;
        else if (kind.equals("cycling")) typicalKmh = 18; else if (kind.equals("swim")) typicalKmh = 2.5; else if (kind.equals("hiking")) typicalKmh = 4;
        String km = find(low, NUM + "\\s*(?:公里|km|千米)"), m = km == null ? find(low, NUM + "\\s*(?:米|m)(?![a-z])") : null;
        Double dist = km != null ? Double.valueOf(km) : m != null ? Double.parseDouble(m) / 1000 : null;
        String min = find(low, NUM + "\\s*(?:分钟|分|mins?|minutes?)(?![a-z])"), hr = find(low, NUM + "\\s*(?:小时|h|hrs?|hours?)(?![a-z])");
        double minutes = min != null ? Double.parseDouble(min) : hr != null ? Double.parseDouble(hr) * 60 : 0;
        boolean assumed = false;
        if (minutes <= 0) {
            if (dist != null && typicalKmh > 0) minutes = dist / typicalKmh * 60;
            else { minutes = 30; assumed = true; }
        }
        if (dist != null && minutes > 0) {
            double speed = dist / (minutes / 60);
            if (kind.equals("run")) met = Math.max(6, Math.min(16, speed));
            else if (kind.startsWith("walk") || kind.equals("brisk walk")) met = Math.max(2.5, Math.min(5, 0.7 * speed));
            else if (kind.equals("cycling")) met = Math.max(4, Math.min(12, 0.4 * speed));
        }
        if (detail.matches(".*(快|高强度|冲刺|fast|intense|hard|sprint).*")) met *= 1.15;
        else if (detail.matches(".*(慢|轻松|低强度|easy|light|slow).*")) met *= 0.85;
        double hours = minutes / 60;
        int kcal = (int) Math.round(met * kg * hours);
        int score = (int) Math.max(1, Math.min(100, Math.round(35 + met * 3 + Math.min(minutes, 90) * 0.4)));
        String comment = t(zh,
                name + " " + num(minutes) + "分钟" + (assumed ? "（未写时长，按30分钟计）" : "") + (dist != null ? "、" + num(dist) + "公里" : "")
                        + "：MET " + num(met) + " × 体重" + num(kg) + "kg × " + String.format(Locale.ROOT, "%.2f", hours) + "小时 ≈ " + kcal + "kcal。"
                        + (score >= 80 ? "强度和时长都很到位，注意补水和拉伸。" : score >= 60 ? "完成得不错，可以逐步延长时间或提高强度。" : "是个好的开始，坚持下去会越来越轻松。"),
                name + " " + num(minutes) + " min" + (assumed ? " (no duration given, 30 min assumed)" : "") + (dist != null ? ", " + num(dist) + " km" : "")
                        + ": MET " + num(met) + " x " + num(kg) + " kg x " + String.format(Locale.ROOT, "%.2f", hours) + " h ≈ " + kcal + " kcal. "
                        + (score >= 80 ? "Solid intensity and duration; hydrate and stretch." : score >= 60 ? "Good session; extend the time or intensity gradually." : "A good start; it gets easier as you keep going."));
        return JSON.toJSONString(obj("name", name, "calorie", kcal, "aiComment", comment.replaceAll("[{}]", ""),
                "distance", dist == null ? "" : Math.round(dist * 100) / 100.0, "aiScore", score));
    }

    // ---------------------------------------------------------------- coach chat

    static String coachReply(JSONArray msgs, boolean zh) {
        // The reply only restates figures found by regexes in the profile system message and in
        // the last user message containing "WEIGHT:". It adds fixed advice keyed by words in the
        // question, and the weight trend compares the first and last "- day = N kg" entries.
        String profile = "", data = "", question = "";
        int turns = 0;
        for (Object o : msgs) {
            JSONObject m = (JSONObject) o;
            String c = text(m.get("content")), role = m.getString("role");
            if ("system".equals(role) && c.contains("user_profile")) profile = c;
            else if ("user".equals(role) && c.contains("WEIGHT:")) data = c;
            else if ("user".equals(role)) question = c;
            else if ("assistant".equals(role)) turns++;
        }
        String nick = find(profile, "昵称[:：]([^，,\\n]+)");
        String height = find(profile, "身高[:：]\\s*(\\d+)cm");
        String cur = find(profile, "当前体重[:：]\\s*([\\d.]+)kg"), init = find(profile, "初始体重[:：]\\s*([\\d.]+)kg"),
                target = find(profile, "目标体重[:：]\\s*([\\d.]+)kg");
        StringBuilder r = new StringBuilder();
        r.append(nick != null ? nick + t(zh, "，", ", ") : t(zh, "你好，", "Hi, "));
        r.append(question.isBlank() ? t(zh, "我在。", "I'm here. ") : t(zh, "你问的是“" + question.trim() + "”。", "you asked: \"" + question.trim() + "\". "));
        List<String> facts = new ArrayList<>();
        if (height != null && !height.equals("0")) facts.add(t(zh, "身高" + height + "cm", "height " + height + " cm"));
        if (cur != null) facts.add(t(zh, "当前体重**" + cur + "kg**", "current weight **" + cur + " kg**"));
        if (init != null) facts.add(t(zh, "初始体重" + init + "kg", "starting weight " + init + " kg"));
        if (target != null) facts.add(t(zh, "目标体重" + target + "kg", "target weight " + target + " kg"));
        if (!facts.isEmpty()) r.append(t(zh, "\n\n## 数据分析\n你的资料：", "\n\n## Your data\nProfile: ")).append(String.join(t(zh, "，", ", "), facts)).append(t(zh, "。", ". "));
        double now = cur != null ? Double.parseDouble(cur) : 0;
        Matcher w = Pattern.compile("-\\s*(\\S+)\\s*=\\s*([\\d.]+)\\s*kg").matcher(data);
        String firstDay = null, lastDay = null;
        double first = 0, lastW = 0;
        int n = 0;
        while (w.find()) { if (n++ == 0) { firstDay = w.group(1); first = Double.parseDouble(w.group(2)); } lastDay = w.group(1); lastW = Double.parseDouble(w.group(2)); }
        if (n > 0) {
            now = lastW;
            if (!zh) { firstDay = firstDay.replace("今天", "today"); lastDay = lastDay.replace("今天", "today"); }
            double d = lastW - first;
            r.append(t(zh, "记录了" + n + "次体重，从" + firstDay + "的" + num(first) + "kg到" + lastDay + "的" + num(lastW) + "kg，变化**" + String.format(Locale.ROOT, "%+.1f", d) + "kg**。",
                    n + " weigh-ins, from " + num(first) + " kg (" + firstDay + ") to " + num(lastW) + " kg (" + lastDay + "), change **" + String.format(Locale.ROOT, "%+.1f", d) + " kg**. "));
        }
        String water = find(data, "总计\\s*=\\s*([\\d.]+)ml");
        if (water != null) r.append(t(zh, "喝水共" + num(Double.parseDouble(water)) + "ml。", "Water: " + num(Double.parseDouble(water)) + " ml. "));
        Matcher meal = Pattern.compile("(breakfast|lunch|dinner|snack)=\"[^\"]*\"(?:\\((\\d+)kcal\\))?").matcher(data);
        int meals = 0, mealKcal = 0;
        while (meal.find()) { meals++; if (meal.group(2) != null) mealKcal += Integer.parseInt(meal.group(2)); }
        if (meals > 0) r.append(t(zh, "饮食记录" + meals + "条" + (mealKcal > 0 ? "，合计" + mealKcal + "kcal" : "") + "。", meals + " meals logged" + (mealKcal > 0 ? ", " + mealKcal + " kcal in total" : "") + ". "));
        Matcher wo = Pattern.compile("name=([^;\\n]+)(?:[^\\n]*?kcal=(\\d+))?").matcher(data);
        int works = 0, workKcal = 0;
        while (wo.find()) { works++; if (wo.group(2) != null) workKcal += Integer.parseInt(wo.group(2)); }
        if (works > 0) r.append(t(zh, "运动" + works + "次" + (workKcal > 0 ? "，消耗约" + workKcal + "kcal" : "") + "。", works + " workouts" + (workKcal > 0 ? ", about " + workKcal + " kcal burned" : "") + ". "));
        String q = question.toLowerCase(Locale.ROOT);
        r.append("\n\n");
        if (target != null && now > 0) {
            double gap = now - Double.parseDouble(target);
            if (gap > 0) r.append(t(zh, "距离目标还差**" + num(Math.round(gap * 10) / 10.0) + "kg**，按每周减0.5kg算，大约需要" + (int) Math.ceil(gap / 0.5) + "周。",
                    "You are **" + num(Math.round(gap * 10) / 10.0) + " kg** from your target; at 0.5 kg a week that is about " + (int) Math.ceil(gap / 0.5) + " weeks. "));
            else r.append(t(zh, "你已经达到目标体重，接下来重点是保持。", "You have reached your target weight; now the focus is keeping it. "));
        }
        if (q.matches("(?s).*(计划|安排|怎么练|plan|schedule|workout).*"))
            r.append(t(zh, "\n\n| 项目 | 内容 | 时长 |\n|---|---|---|\n| 热身 | 快走+动态拉伸 | 5 min |\n| 主练 | 深蹲/俯卧撑/平板支撑 **3×12** | 25 min |\n| 放松 | 静态拉伸 | 10 min |\n",
                    "\n\n| Part | Content | Time |\n|---|---|---|\n| Warm-up | brisk walk + dynamic stretch | 5 min |\n| Main | squats/push-ups/plank **3×12** | 25 min |\n| Cool-down | static stretch | 10 min |\n"));
        else if (q.matches("(?s).*(吃什么|食谱|菜单|三餐|diet|meal|recipe|eat).*") && now > 0)
            r.append(t(zh, "按你的体重，每天大约" + Math.round(now * 25 - 400) + "kcal比较合适，每餐先吃蔬菜和蛋白质。",
                    "For your weight about " + Math.round(now * 25 - 400) + " kcal a day fits; start each meal with vegetables and protein. "));
        else if (q.matches("(?s).*(累|焦虑|坚持不下去|沮丧|没动力|难过|tired|anxious|sad|unmotivated).*"))
            r.append(t(zh, "累的时候先停一停，做3轮深呼吸。", "When it feels heavy, pause and take three slow breaths. "));
        r.append(t(zh, turns > 0 ? "我们已经聊了" + turns + "轮，慢慢来，你做得很好。" : "慢慢来，你做得很好。",
                turns > 0 ? "We have talked for " + turns + (turns == 1 ? " round" : " rounds") + "; take it step by step, you are doing well." : "Take it step by step, you are doing well."));
        return r.toString().trim();
    }

    // ---------------------------------------------------------------- responses (food photo)

    static void responses(HttpExchange ex, JSONObject b) throws IOException {
        String imageUrl = null, prompt = "";
        Object input = b.get("input");
        if (input instanceof JSONArray) for (Object o : (JSONArray) input) {
            if (!(o instanceof JSONObject) || !(((JSONObject) o).get("content") instanceof JSONArray)) continue;
            for (Object c : ((JSONObject) o).getJSONArray("content")) {
                JSONObject part = (JSONObject) c;
                if ("input_image".equals(part.getString("type"))) {
                    Object u = part.get("image_url");
                    imageUrl = u instanceof JSONObject ? ((JSONObject) u).getString("url") : (String) u;
                } else if ("input_text".equals(part.getString("type"))) prompt += part.getString("text");
            }
        }
        if (imageUrl == null || imageUrl.isBlank()) { error(ex, 400, "an input_image with image_url is required"); return; }
        byte[] img;
        if (imageUrl.startsWith("data:") && imageUrl.contains(";base64,")) {
            try { img = Base64.getDecoder().decode(imageUrl.substring(imageUrl.indexOf(";base64,") + 8)); }
            catch (IllegalArgumentException e) { error(ex, 400, "bad data URL"); return; }
        } else {
            Blob blob = blobForUrl(imageUrl);
            if (blob == null) { error(ex, 400, "image_url must be an object in the local store: " + imageUrl); return; }
            img = blob.bytes;
        }
        String text = JSON.toJSONString(recognize(img, prompt.isEmpty() || prompt.matches("(?s).*[\\u4e00-\\u9fa5].*")), SerializerFeature.WriteMapNullValue);
        sendJson(ex, 200, obj("id", "resp_" + hex(8), "object", "response", "created_at", now() / 1000, "status", "completed",
                "model", b.getString("model") == null ? "local-stub-vision" : b.getString("model"),
                "output", List.of(obj("type", "message", "id", "msg_" + hex(8), "role", "assistant", "status", "completed",
                        "content", List.of(obj("type", "output_text", "text", text, "annotations", List.of())))),
                "usage", obj("input_tokens", prompt.length() / 2, "output_tokens", text.length() / 2)));
    }

    /** FoodRecognitionResult computed from the image bytes: size -> grams, MD5 -> which foods. */
    static JSONObject recognize(byte[] img, boolean zh) {
        // Only bytes that sniff as an image get foods. Weight comes from the file size: 100000
        // bytes give 500 g, and 6000 bytes or fewer hit the 30 g floor. MD5 bytes choose one to
        // three FOODS rows and their shares, so the same image always gives the same result.
        if (sniff(img) == null || !sniff(img).startsWith("image/"))
            return obj("foodItems", List.of(), "dietarySummary", t(zh, "这不是可识别的图片（" + img.length + "字节），未找到食物。",
                    "This is not a recognisable image (" + img.length + " bytes); no food found."));
        byte[] h = new byte[16];
        String hx = md5(img);
        for (int i = 0; i < 16; i++) h[i] = (byte) Integer.parseInt(hx.substring(2 * i, 2 * i + 2), 16);
        long totalG = Math.max(30, Math.min(1000, Math.round(img.length / 200.0)));
        int n = 1 + (h[0] & 0xff) % 3, shareSum = 0;
        List<Integer> picks = new ArrayList<>();
        for (int i = 0; picks.size() < n && i < 16; i++) { int p = (h[1 + i % 15] & 0xff) * (i + 1) % FOODS.length; if (!picks.contains(p)) picks.add(p); }
        int[] shares = new int[picks.size()];
        for (int i = 0; i < shares.length; i++) { shares[i] = 1 + (h[5 + i] & 0xff) % 5; shareSum += shares[i]; }
        JSONArray items = new JSONArray();
        double kcal = 0;
        long left = totalG;
        for (int i = 0; i < picks.size(); i++) {
            String[] f = FOODS[picks.get(i)].split(";");
            // The last food takes whatever grams remain, so the rounded item weights always add up
            // to the total.
            long g = i == picks.size() - 1 ? left : Math.round(totalG * shares[i] / (double) shareSum);
            left -= g;
            double k100 = Double.parseDouble(f[2]), fat = Double.parseDouble(f[6]);
            kcal += k100 * g / 100;
            items.add(obj("foodName", f[0].split(",")[0], "foodNameEn", f[1].split(",")[0], "confidence", (55 + (h[8 + i] & 0xff) % 40) / 100.0,
                    "weightInGrams", g, "nutritionPer100Grams", obj("calories", k100, "carbohydrates", Double.parseDouble(f[4]),
                            "protein", Double.parseDouble(f[5]), "fat", fat, "dietaryFiber", Double.parseDouble(f[7]), "sugar", null,
                            "transFat", null, "saturatedFat", null, "vitaminD", null, "vitaminB6", null, "vitaminB12", null,
                            "sodium", null, "potassium", null, "calcium", null, "iron", null, "purine", null),
                    "dietAdvice", fat > 15 ? t(zh, "脂肪较高，适量食用", "High in fat; eat in moderation")
                            : f[8].equals("1") ? t(zh, "富含膳食纤维，可以多吃", "Rich in fibre; a good choice") : t(zh, "适量食用，搭配蔬菜更均衡", "Fine in moderation; add vegetables for balance")));
        }
        return obj("foodItems", items, "dietarySummary", t(zh,
                "无参照物，为估算值：共" + items.size() + "种食物，约" + totalG + "g，总热量约" + Math.round(kcal) + "kcal。",
                "No reference object, estimated: " + items.size() + " foods, about " + totalG + " g, about " + Math.round(kcal) + " kcal in total."));
    }
}
