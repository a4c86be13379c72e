/*
 * Builds records of single kanji from dictionary lines, one line per character, and gives them
 * value equality. makeEntry walks each line's space-separated tokens from left to right. The first
 * two tokens are the character and its JIS code. Letter-prefixed index tokens then fill the
 * stroke, grade, frequency and reference-number fields, and the first token starting with any
 * other character begins the readings. After any T tokens, the rest of the raw line is cut into
 * brace-delimited meanings by splitMeanings. equals and hashCode use the same fifteen fields, so
 * equal objects hash alike.
 */
package garriza;

import garriza.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every field is set once, in the constructor. Arrays are held by reference, so their elements can
 * still be changed even though the fields are final.
 */
public class Kanji {
	/**
	 * Only the first UTF-16 unit of the line's first token is kept.
	 */
	public final char kanji;
	/**
	 * These are Integer rather than int so that a missing S, G or F token leaves null. strokes
	 * keeps the first S value, grade comes from G and freq from F.
	 */
	public final Integer strokes;
	public final Integer grade;
	public final Integer freq;
	
	/**
	 * JIS code
	 */
	public final String jisCode;
	
	/**
	 * Holds the text after the leading N of its token, unparsed. For example, N43 gives "43". It
	 * is null when the line has no N token.
	 */
	public final String nelson;
	
	/**
	 * Holds the text after H, kept as a string, or null when absent.
	 */
	public final String halpern;
	
	/**
	 * Holds the text after L, or null when absent.
	 */
	public final String heisig;
	
	/**
	 * Holds the text after I, or null when absent.
	 */
	public final String spahn;

	/**
	 * Holds the text after K, or null when absent.
	 */
	public final String gakken;

	/**
	 * Holds the text after E, or null when absent.
	 */
	public final String henshall;

	/**
	 * Four Corner code
	 */
	public final String fourcorners;

	/**
	 * Holds the reading tokens in line order, split by Kana.hasKatakana, with any dot and its
	 * suffix still attached.
	 */
	public final String[] onyomi, kunyomi;

	/**
	 * Holds the hiragana readings with everything from the first dot removed, onyomi first and
	 * kunyomi after.
	 */
	public final String[] readings;
	
	/**
	 * Holds the text inside each brace pair with the braces removed. A meaning may contain spaces.
	 */
	public final String[] meanings;

	public static final String JOUYOU_G1 = "一九七二人入八力十下三千上口土夕大女子小山川五天中六円手文日月木水火犬王正出本右四左玉生田白目石立百年休先名字早気竹糸耳虫村男町花見貝赤足車学林空金雨青草音校森"; 
	public static final String JOUYOU_G2 = "刀万丸才工弓内午少元今公分切友太引心戸方止毛父牛半市北古台兄冬外広母用矢交会合同回寺地多光当毎池米羽考肉自色行西来何作体弟図声売形汽社角言谷走近里麦画東京夜直国姉妹岩店明歩知長門昼前南点室後春星海活思科秋茶計風食首夏弱原家帰時紙書記通馬高強教理細組船週野雪魚鳥黄黒場晴答絵買朝道番間雲園数新楽話遠電鳴歌算語読聞線親頭曜顔"; 
	public static final String JOUYOU_G3 = "\u4e01\u4e88\u5316\u533a\u53cd\u592e\u5e73\u7533\u4e16\u7531\u6c37\u4e3b\u4ed5\u4ed6\u4ee3\u5199\u53f7\u53bb\u6253\u76ae\u76bf\u793c\u4e21\u66f2\u5411\u5dde\u5168\u6b21\u5b89\u5b88\u5f0f\u6b7b\u5217\u7f8a\u6709\u8840\u4f4f\u52a9\u533b\u541b\u5742\u5c40\u5f79\u6295\u5bfe\u6c7a\u7a76\u8c46\u8eab\u8fd4\u8868\u4e8b\u80b2\u4f7f\u547d\u5473\u5e78\u59cb\u5b9f\u5b9a\u5cb8\u6240\u653e\u6614\u677f\u6cf3\u6ce8\u6ce2\u6cb9\u53d7\u7269\u5177\u59d4\u548c\u8005\u53d6\u670d\u82e6\u91cd\u4e57\u4fc2\u54c1\u5ba2\u770c\u5c4b\u70ad\u5ea6\u5f85\u6025\u6307\u6301\u62fe\u662d\u76f8\u67f1\u6d0b\u7551\u754c\u767a\u7814\u795e\u79d2\u7d1a\u7f8e\u8ca0\u9001\u8ffd\u9762\u5cf6\u52c9\u500d\u771f\u54e1\u5bae\u5eab\u5ead\u65c5\u6839\u9152\u6d88\u6d41\u75c5\u606f\u8377\u8d77\u901f\u914d\u9662\u60aa\u5546\u52d5\u5bbf\u5e33\u65cf\u6df1\u7403\u796d\u7b2c\u7b1b\u7d42\u7fd2\u8ee2\u9032\u90fd\u90e8\u554f\u7ae0\u5bd2\u6691\u690d\u6e29\u6e56\u6e2f\u6e6f\u767b\u77ed\u7ae5\u7b49\u7b46\u7740\u671f\u52dd\u8449\u843d\u8efd\u904b\u904a\u958b\u968e\u967d\u96c6\u60b2\u98f2\u6b6f\u696d\u611f\u60f3\u6697\u6f22\u798f\u8a69\u8def\u8fb2\u9244\u610f\u69d8\u7dd1\u7df4\u9280\u99c5\u9f3b\u6a2a\u7bb1\u8ac7\u8abf\u6a4b\u6574\u85ac\u9928\u984c"; 
	public static final String JOUYOU_G4 = "\u58eb\u4e0d\u592b\u6b20\u6c0f\u6c11\u53f2\u5fc5\u5931\u5305\u672b\u672a\u4ee5\u4ed8\u4ee4\u52a0\u53f8\u529f\u672d\u8fba\u5370\u4e89\u4ef2\u4f1d\u5171\u5146\u5404\u597d\u6210\u706f\u8001\u8863\u6c42\u675f\u5175\u4f4d\u4f4e\u5150\u51b7\u5225\u52aa\u52b4\u544a\u56f2\u5b8c\u6539\u5e0c\u6298\u6750\u5229\u81e3\u826f\u82b8\u521d\u679c\u5237\u5352\u5ff5\u4f8b\u5178\u5468\u5354\u53c2\u56fa\u5b98\u5e95\u5e9c\u5f84\u677e\u6bd2\u6ce3\u6cbb\u6cd5\u7267\u7684\u5b63\u82f1\u82bd\u5358\u7701\u5909\u4fe1\u4fbf\u8ecd\u52c7\u578b\u5efa\u6628\u6804\u6d45\u80c3\u795d\u7d00\u7d04\u8981\u98db\u5019\u501f\u5009\u5b6b\u6848\u5bb3\u5e2f\u5e2d\u5f92\u6319\u6885\u6b8b\u6bba\u6d74\u7279\u7b11\u7c89\u6599\u5dee\u8108\u822a\u8a13\u9023\u90e1\u5de3\u5065\u5074\u505c\u526f\u5531\u5802\u5eb7\u5f97\u6551\u68b0\u6e05\u671b\u7523\u83dc\u7968\u8ca8\u6557\u9678\u535a\u559c\u9806\u8857\u6563\u666f\u6700\u91cf\u6e80\u713c\u7136\u7121\u7d66\u7d50\u899a\u8c61\u8caf\u8cbb\u9054\u968a\u98ef\u50cd\u5869\u6226\u6975\u7167\u611b\u7bc0\u7d9a\u7f6e\u8178\u8f9e\u8a66\u6b74\u5bdf\u65d7\u6f01\u7a2e\u7ba1\u8aac\u95a2\u9759\u5104\u5668\u8cde\u6a19\u71b1\u990a\u8ab2\u8f2a\u9078\u6a5f\u7a4d\u9332\u89b3\u985e\u9a13\u9858\u93e1\u7af6\u8b70";
	public static final String JOUYOU_G5 = "\u4e45\u4ecf\u652f\u6bd4\u53ef\u65e7\u6c38\u53e5\u5727\u5f01\u5e03\u520a\u72af\u793a\u518d\u4eee\u4ef6\u4efb\u56e0\u56e3\u5728\u820c\u4f3c\u4f59\u5224\u5747\u5fd7\u6761\u707d\u5fdc\u5e8f\u5feb\u6280\u72b6\u9632\u6b66\u627f\u4fa1\u820e\u5238\u5236\u52b9\u59bb\u5c45\u5f80\u6027\u62db\u6613\u679d\u6cb3\u7248\u80a5\u8ff0\u975e\u4fdd\u539a\u6545\u653f\u67fb\u72ec\u7956\u5247\u9006\u9000\u8ff7\u9650\u5e2b\u500b\u4fee\u4ff5\u76ca\u80fd\u5bb9\u6069\u683c\u685c\u7559\u7834\u7d20\u8015\u8ca1\u9020\u7387\u8ca7\u57fa\u5a66\u5bc4\u5e38\u5f35\u8853\u60c5\u63a1\u6388\u63a5\u65ad\u6db2\u6df7\u73fe\u7565\u773c\u52d9\u79fb\u7d4c\u898f\u8a31\u8a2d\u8cac\u967a\u5099\u55b6\u5831\u5bcc\u5c5e\u5fa9\u63d0\u691c\u6e1b\u6e2c\u7a0e\u7a0b\u7d76\u7d71\u8a3c\u8a55\u8cc0\u8cb8\u8cbf\u904e\u52e2\u5e79\u6e96\u640d\u7981\u7f6a\u7fa9\u7fa4\u5893\u5922\u89e3\u8c4a\u8cc7\u9271\u9810\u98fc\u50cf\u5883\u5897\u5fb3\u6163\u614b\u69cb\u6f14\u7cbe\u7dcf\u7dbf\u88fd\u8907\u9069\u9178\u92ad\u9285\u969b\u96d1\u9818\u5c0e\u6575\u66b4\u6f54\u78ba\u7de8\u8cdb\u8cea\u8208\u885b\u71c3\u7bc9\u8f38\u7e3e\u8b1b\u8b1d\u7e54\u8077\u984d\u8b58\u8b77";
	public static final String JOUYOU_G6 = "\u4ea1\u5bf8\u5df1\u5e72\u4ec1\u5c3a\u7247\u518a\u53ce\u51e6\u5e7c\u5e81\u7a74\u5371\u540e\u7070\u5438\u5b58\u5b87\u5b85\u673a\u81f3\u5426\u6211\u7cfb\u5375\u5fd8\u5b5d\u56f0\u6279\u79c1\u4e71\u5782\u4e73\u4f9b\u4e26\u523b\u547c\u5b97\u5b99\u5b9d\u5c4a\u5ef6\u5fe0\u62e1\u62c5\u62dd\u679a\u6cbf\u82e5\u770b\u57ce\u594f\u59ff\u5ba3\u5c02\u5dfb\u5f8b\u6620\u67d3\u6bb5\u6d17\u6d3e\u7687\u6cc9\u7802\u7d05\u80cc\u80ba\u9769\u8695\u5024\u4ff3\u515a\u5c55\u5ea7\u5f93\u682a\u5c06\u73ed\u79d8\u7d14\u7d0d\u80f8\u6717\u8a0e\u5c04\u91dd\u964d\u9664\u965b\u9aa8\u57df\u5bc6\u6368\u63a8\u63a2\u6e08\u7570\u76db\u8996\u7a93\u7fcc\u8133\u8457\u8a2a\u8a33\u6b32\u90f7\u90f5\u9589\u9802\u5c31\u5584\u5c0a\u5272\u5275\u52e4\u88c1\u63ee\u656c\u6669\u68d2\u75db\u7b4b\u7b56\u8846\u88c5\u88dc\u8a5e\u8cb4\u88cf\u50b7\u6696\u6e90\u8056\u76df\u7d79\u7f72\u8179\u84b8\u5e55\u8aa0\u8cc3\u7591\u5c64\u6a21\u7a40\u78c1\u66ae\u8aa4\u8a8c\u8a8d\u95a3\u969c\u5287\u6a29\u6f6e\u719f\u8535\u8af8\u8a95\u8ad6\u907a\u596e\u61b2\u64cd\u6a39\u6fc0\u7cd6\u7e26\u92fc\u53b3\u512a\u7e2e\u89a7\u7c21\u81e8\u96e3\u81d3\u8b66";  

	public static final String JOUYOU_SS = "\u4e59\u4e86\u53c8\u4e0e\u53ca\u4e08\u5203\u51e1\u52fa\u4e92\u5f14\u4e95\u5347\u4e39\u4e4f\u5301\u5c6f\u4ecb\u5197\u51f6\u5208\u5339\u5384\u53cc\u5b54\u5e7b\u6597\u65a4\u4e14\u4e19\u7532\u51f8\u4e18\u65a5\u4ed9\u51f9\u53ec\u5de8\u5360\u56da\u5974\u5c3c\u5de7\u6255\u6c41\u7384\u7518\u77db\u8fbc\u5f10\u6731\u540f\u52a3\u5145\u5984\u4f01\u4ef0\u4f10\u4f0f\u5211\u65ec\u65e8\u5320\u53eb\u5410\u5409\u5982\u5983\u5c3d\u5e06\u5fd9\u6271\u673d\u6734\u6c5a\u6c57\u6c5f\u58ee\u7f36\u808c\u821f\u828b\u829d\u5de1\u8fc5\u4e9c\u66f4\u5bff\u52b1\u542b\u4f50\u4f3a\u4f38\u4f46\u4f2f\u4f34\u5449\u514b\u5374\u541f\u5439\u5448\u58f1\u5751\u574a\u598a\u59a8\u5999\u8096\u5c3f\u5c3e\u5c90\u653b\u5fcc\u5e8a\u5ef7\u5fcd\u6212\u623b\u6297\u6284\u629e\u628a\u629c\u6276\u6291\u6749\u6c96\u6ca2\u6c88\u6ca1\u59a5\u72c2\u79c0\u809d\u5373\u82b3\u8f9b\u8fce\u90a6\u5cb3\u5949\u4eab\u76f2\u4f9d\u4f73\u4f8d\u4fae\u4f75\u514d\u523a\u52be\u5353\u53d4\u576a\u5947\u5954\u59d3\u5b9c\u5c1a\u5c48\u5cac\u5f26\u5f81\u5f7c\u602a\u6016\u80a9\u623f\u62bc\u62d0\u62d2\u62e0\u62d8\u62d9\u62d3\u62bd\u62b5\u62cd\u62ab\u62b1\u62b9\u6606\u6607\u67a2\u6790\u676f\u67a0\u6b27\u80af\u6bb4\u6cc1\u6cbc\u6ce5\u6cca\u6ccc\u6cb8\u6ce1\u708e\u708a\u7089\u90aa\u7948\u7949\u7a81\u80a2\u80aa\u5230\u830e\u82d7\u8302\u8fed\u8feb\u90b8\u963b\u9644\u6589\u751a\u5e25\u8877\u5e7d\u70ba\u76fe\u5351\u54c0\u4ead\u5e1d\u4faf\u4fca\u4fb5\u4fc3\u4fd7\u76c6\u51a0\u524a\u52c5\u8c9e\u5378\u5398\u6020\u53d9\u54b2\u57a3\u5951\u59fb\u5b64\u5c01\u5ce1\u5ce0\u5f27\u6094\u6052\u6068\u6012\u5a01\u62ec\u631f\u62f7\u6311\u65bd\u662f\u5192\u67b6\u67af\u67c4\u67f3\u7686\u6d2a\u6d44\u6d25\u6d1e\u7272\u72ed\u72e9\u73cd\u67d0\u75ab\u67d4\u7815\u7a83\u7cfe\u8010\u80ce\u80c6\u80de\u81ed\u8352\u8358\u8650\u8a02\u8d74\u8ecc\u9003\u90ca\u90ce\u9999\u525b\u8870\u755d\u604b\u5039\u5012\u5023\u4ff8\u502b\u7fc1\u517c\u51c6\u51cd\u5263\u5256\u8105\u533f\u683d\u7d22\u6851\u5506\u54f2\u57cb\u5a2f\u5a20\u59eb\u5a18\u5bb4\u5bb0\u5bb5\u5cf0\u8ca2\u5510\u5f90\u60a6\u6050\u606d\u6075\u609f\u60a9\u6247\u632f\u635c\u633f\u6355\u654f\u6838\u685f\u6813\u6843\u6b8a\u6b89\u6d66\u6d78\u6cf0\u6d5c\u6d6e\u6d99\u6d6a\u70c8\u755c\u73e0\u7554\u75be\u75c7\u75b2\u7720\u7832\u7965\u79f0\u79df\u79e9\u7c8b\u7d1b\u7d21\u7d0b\u8017\u6065\u8102\u6715\u80f4\u81f4\u822c\u65e2\u83ef\u868a\u88ab\u8a17\u8ed2\u8fb1\u5507\u901d\u9010\u9013\u9014\u900f\u914c\u9665\u9663\u96bb\u98e2\u9b3c\u5264\u7adc\u7c9b\u5c09\u5f6b\u507d\u5076\u5075\u504f\u5270\u52d8\u4e7e\u559d\u5553\u552f\u57f7\u57f9\u5800\u5a5a\u5a46\u5bc2\u5d0e\u5d07\u5d29\u5eb6\u5eb8\u5f69\u60a3\u60e8\u60dc\u60bc\u60a0\u639b\u6398\u63b2\u63a7\u636e\u63aa\u6383\u6392\u63cf\u659c\u65cb\u66f9\u6bbb\u8cab\u6daf\u6e07\u6e13\u6e0b\u6dd1\u6e09\u6de1\u6dfb\u6dbc\u732b\u731b\u731f\u74f6\u7d2f\u76d7\u773a\u7a92\u7b26\u7c97\u7c98\u7c92\u7d3a\u7d39\u7d33\u811a\u8131\u8c5a\u8236\u83d3\u83ca\u83cc\u865a\u86cd\u86c7\u888b\u8a1f\u8ca9\u8d66\u8edf\u9038\u902e\u90ed\u9154\u91c8\u91e3\u9670\u9673\u9676\u966a\u9686\u9675\u9ebb\u658e\u55aa\u5965\u86ee\u5049\u5098\u508d\u666e\u559a\u55ab\u570f\u582a\u5805\u5815\u585a\u5824\u5854\u5840\u5a92\u5a7f\u638c\u9805\u5e45\u5e3d\u5e7e\u5ec3\u5eca\u5f3e\u5c0b\u5fa1\u5faa\u614c\u60f0\u6109\u60d1\u96c7\u6249\u63e1\u63f4\u63db\u642d\u63da\u63fa\u6562\u6681\u6676\u66ff\u68fa\u68cb\u68da\u68df\u6b3e\u6b3a\u6b96\u6e26\u6ecb\u6e7f\u6e21\u6e7e\u716e\u7336\u7434\u7573\u5841\u758e\u75d8\u75e2\u786c\u785d\u786b\u7b52\u7ca7\u7d5e\u7d2b\u7d61\u8139\u8155\u846c\u52df\u88d5\u88c2\u8a60\u8a50\u8a54\u8a3a\u8a34\u8d8a\u8d85\u8ddd\u8ef8\u9047\u9042\u9045\u904d\u9162\u920d\u9591\u9685\u968f\u7126\u96c4\u96f0\u6bbf\u68c4\u50be\u5091\u50b5\u50ac\u50e7\u6148\u52e7\u8f09\u55e3\u5606\u584a\u5851\u5857\u5968\u5ac1\u5acc\u5bdb\u5bdd\u5ec9\u5fae\u6168\u611a\u6101\u614e\u643a\u643e\u6442\u642c\u6687\u697c\u6b73\u6ed1\u6e9d\u6ede\u6edd\u6f20\u6ec5\u6eb6\u7159\u7169\u96c5\u733f\u732e\u75f4\u7761\u7763\u7881\u798d\u7985\u7a1a\u7d99\u8170\u8247\u84c4\u865e\u865c\u8910\u88f8\u89e6\u8a72\u8a70\u8a87\u8a73\u8a89\u8cca\u8cc4\u8de1\u8df5\u8df3\u8f03\u9055\u9063\u916c\u916a\u925b\u9262\u9234\u9694\u96f7\u96f6\u9774\u9811\u9812\u98fe\u98fd\u9f13\u8c6a\u50d5\u50da\u66a6\u587e\u596a\u5ae1\u5be1\u5be7\u8150\u5f70\u5fb4\u618e\u6162\u6458\u6982\u96cc\u6f06\u6f38\u6f2c\u6ef4\u6f02\u6f2b\u6f0f\u7344\u7891\u7a32\u7aef\u7b87\u7dad\u7db1\u7dd2\u7db2\u7f70\u819c\u6155\u8a93\u8a98\u8e0a\u906e\u906d\u9175\u9177\u9283\u9291\u9298\u95a5\u96a0\u9700\u99c6\u99c4\u9aea\u9b42\u932c\u7def\u97fb\u5f71\u92ed\u8b01\u95b2\u7e01\u61b6\u7a4f\u7a3c\u9913\u58ca\u61d0\u5687\u7372\u7a6b\u6f5f\u8f44\u61be\u6b53\u74b0\u76e3\u7de9\u8266\u9084\u9451\u8f1d\u9a0e\u5100\u622f\u64ec\u72a0\u7aae\u77ef\u97ff\u9a5a\u51dd\u7dca\u895f\u8b39\u7e70\u52f2\u85ab\u6176\u61a9\u9d8f\u9be8\u6483\u61f8\u8b19\u8ce2\u9855\u9867\u7a3f\u8861\u8cfc\u58be\u61c7\u9396\u932f\u64ae\u64e6\u66ab\u8aee\u8cdc\u74bd\u7235\u8da3\u5112\u8972\u919c\u7363\u77ac\u6f64\u9075\u511f\u7901\u885d\u9418\u58cc\u5b22\u8b72\u91b8\u9320\u5631\u5be9\u85aa\u9707\u9318\u9ac4\u6f84\u702c\u8acb\u7c4d\u6f5c\u7e4a\u85a6\u9077\u9bae\u7e55\u790e\u69fd\u71e5\u85fb\u971c\u9a12\u8d08\u6fef\u6fc1\u8afe\u935b\u58c7\u92f3\u99d0\u61f2\u8074\u93ae\u589c\u7de0\u5fb9\u64a4\u8b04\u8e0f\u9a30\u95d8\u7be4\u66c7\u7e04\u6fc3\u8987\u8f29\u8ce0\u8584\u7206\u7e1b\u7e41\u85e9\u7bc4\u76e4\u7f77\u907f\u8cd3\u983b\u6577\u819a\u8b5c\u8ce6\u821e\u8986\u5674\u58b3\u61a4\u5e63\u5f0a\u58c1\u7656\u8217\u7a42\u7c3f\u7e2b\u8912\u81a8\u8b00\u58a8\u64b2\u7ffb\u6469\u78e8\u9b54\u7e6d\u9b45\u9727\u9ed9\u8e8d\u7652\u8aed\u6182\u878d\u6170\u7aaf\u8b21\u7ffc\u7f85\u983c\u6b04\u6feb\u5c65\u96e2\u616e\u5bee\u7642\u7ce7\u96a3\u96b7\u970a\u9e97\u9f62\u64c1\u9732";

	/**
	 * Stores every argument as given, with no checks and no copies. Inside this class only
	 * makeEntry calls it.
	 */
	protected Kanji(char kanji, final String jisCode, final Integer strokes, final Integer grade, final Integer freq, final String nelson, final String halpern, 
			final String heisig, final String spahn, 		final String gakken, final String henshall, final String fourcorners,
			final String[] onyomi, final String[] kunyomi,
			final String[] readings, final String[] meanings) {
		
		this.kanji = kanji;
		this.jisCode = jisCode;
		this.strokes = strokes;
		this.grade = grade;
		this.freq = freq;
		this.nelson = nelson;
		this.halpern = halpern;
		this.heisig = heisig;
		this.spahn = spahn;
		this.gakken = gakken;
		this.henshall = henshall;
		this.fourcorners = fourcorners;
		this.onyomi = onyomi;
		this.kunyomi = kunyomi;
		this.readings = readings;
		this.meanings = meanings;
	}
	
	/**
	 * Shows the character with its onyomi, kunyomi and meanings, each joined by ':' through
	 * Util.join. The index fields and the dot-free readings are not shown.
	 */
	@Override
	public String toString() { 
		return String.format("%s: On=%s Kun=%s Meanings=%s", kanji, Util.join(":", this.onyomi), Util.join(":", this.kunyomi), Util.join(":", this.meanings));
	}
	
	/**
	 * Parses one dictionary line into a Kanji. Tokens are split on single spaces, which breaks
	 * multi-word meanings apart, so the meanings are cut from the raw line at a computed offset
	 * instead of from the token array.
	 */
	public static Kanji makeEntry(String line) {
		// Space separated: kanji, JIS code, lettered index fields, readings,
		// optional T fields, then the meanings in curly braces
		String[] bits = line.split(" ");
		// Positions 0 and 1 are fixed as the character and its JIS code and are never checked. A
		// line with fewer than two tokens throws ArrayIndexOutOfBoundsException here.
		final String kanji = bits[0];
		final String jisCode = bits[1];
		// Each of these stays null unless its letter-prefixed token appears.
		Integer strokes = null, grade = null, freq = null;
		String nelson = null;
		String halpern = null;
		String heisig = null;
		
		String spahn = null;
		String gakken = null;
		String henshall = null;
		String fourcorners = null;
		
		// Index tokens start right after the two fixed tokens.
		int index = 2;
		// The loop has no exit test: only the default branch leaves it, by returning. A line made
		// only of index tokens runs past the end of the array and throws
		// ArrayIndexOutOfBoundsException.
		while (true) {
			// Only the first character of a token selects its field. If a letter repeats, the
			// later token overwrites the earlier value, except S: later stroke counts are miscounts.
			char c = bits[index].charAt(0);
			switch (c) {
			// Letters with no field here are stepped over, so their tokens are never taken for
			// readings.
			case 'D': index++; break;
			// Parses the text after G. A non-numeric value throws NumberFormatException out of
			// makeEntry, and F and S behave the same way.
			case 'G': grade = Integer.parseInt(bits[index].substring(1)); index++; break;
			case 'C': index++; break;
			case 'B': index++; break;
			case 'Y': index++; break;
			case 'P': index++; break;
			case 'N': nelson = bits[index].substring(1); index++; break;
			case 'V': index++; break;
			case 'H': halpern = bits[index].substring(1); index++; break;
			case 'I': spahn = bits[index].substring(1); index++; break;
			case 'J': index++; break;
			case 'L': heisig = bits[index].substring(1); index++; break;
			case 'Q': fourcorners = bits[index].substring(1); index++; break;
			// For example, F120 sets freq to 120.
			case 'F': freq = Integer.parseInt(bits[index].substring(1)); index++; break;
			// For example, the tokens S8 S9 give strokes 8, because the null check keeps the first
			// value.
			case 'S': if (strokes == null) strokes = Integer.parseInt(bits[index].substring(1)); index++; break;
			case 'K': gakken = bits[index].substring(1); index++; break;
			case 'O': index++; break;
			case 'E': henshall = bits[index].substring(1); index++; break;
			case 'W': index++; break;
			case 'U': index++; break;
			case 'M': index++; break;
			case 'X': index++; break;
			case 'Z': index++; break;
			default:
				// Readings start here; katakana ones are onyomi, the rest kunyomi
				List<String> onyomi = new ArrayList<String>();
				List<String> kunyomi = new ArrayList<String>();
				// The reading run ends at the end of the line, at the first T token, or at the
				// first token opening with '{', whichever comes first.
				while (index < bits.length && bits[index].charAt(0) != 'T' && bits[index].charAt(0) != '{') {
					if (Kana.hasKatakana(bits[index])) onyomi.add(bits[index]);
					else kunyomi.add(bits[index]);
					index++;
				}
				
				// All readings in hiragana: converted onyomi followed by kunyomi
				List<String> readings = new ArrayList<String>(onyomi.size() + kunyomi.size());
				readings.addAll(Kana.katakana2Hiragana(onyomi));
				readings.addAll(kunyomi);
				
				// Cuts each reading at its first dot, so "ひと.つ" becomes "ひと". The onyomi and
				// kunyomi arrays keep the dotted form.
				for (int i = 0; i < readings.size(); i++) {
					String entry = readings.get(i);
					int dotIndex = entry.indexOf(".");
					if (dotIndex > -1) {
						readings.set(i, entry.substring(0, dotIndex)); // drop everything from the dot onwards
					}
				}
				
				// collect the T-prefixed fields
				List<String> tc = new ArrayList<String>();
				// A line that ends right after its readings has no T fields and no meanings.
				if (index < bits.length && bits[index].charAt(0) == 'T') {
					// Moves index past every T token, so that the meaning offset computed below
					// starts after them.
					while (index < bits.length && bits[index].charAt(0) != '{') {
						tc.add(bits[index]);
						index++;
					}
				}
				
				// Rebuilds where bits[index] starts in the original line: the total length of all
				// earlier tokens, plus one space per token. This holds because split used a single
				// space.
				int numEntryChars = 0;
				for (int i = 0; i < index; i++) numEntryChars += bits[i].length();
				
				// For example, in "亜 3021 S7 ア {Asia}" index is 4, the earlier tokens total 8
				// characters, and 8 + 4 = 12, which is where "{Asia}" begins. When no tokens
				// remain, the sum lands one past the line's end, so Math.min yields an empty
				// string and the result has no meanings.
				String meaningString = line.substring(Math.min(numEntryChars + index, line.length()));
				List<String> meanings = splitMeanings(meaningString);
				
				// Each list becomes an array sized to its contents. An empty list gives a
				// zero-length array, never null.
				return new Kanji(kanji.charAt(0), jisCode, strokes, grade, freq, nelson, halpern, heisig, spahn, gakken, henshall, fourcorners, 
						onyomi.toArray(new String[]{}), kunyomi.toArray(new String[]{}), readings.toArray(new String[]{}), meanings.toArray(new String[]{}));
			}
		}
	}

	/**
	 * Starts the recursive split with a fresh list, which is filled and then returned.
	 */
	private static List<String> splitMeanings(String s) {
		List<String> l = new ArrayList<String>();
		return splitMeaningsCore(s, l);
	}
	
	/**
	 * Takes the text between the first '{' and the first '}', adds it, and recurses on what
	 * follows that '}', so recursion depth grows by one per meaning. For example, "{Asia} {rank
	 * next}" yields "Asia" then "rank next". Text outside braces is dropped, and a string with no
	 * '}' ends the recursion. If there is a '}' but no '{', the text from the start up to the '}'
	 * is taken.
	 */
	private static List<String> splitMeaningsCore(String s, List<String> meanings) {
		int curlyA = s.indexOf("{"), curlyB = s.indexOf("}");
		if (curlyB == -1) return meanings;
		String meaning = s.substring(curlyA + 1, curlyB);
		meanings.add(meaning);
		String rest = s.substring(curlyB + 1);
		return splitMeaningsCore(rest, meanings);
	}

	/**
	 * Folds together the same fields that equals compares, multiplying by 31 at each step. A null
	 * field adds 0, arrays are hashed by content, and the char adds its numeric value. The
	 * readings field is used by neither this method nor equals.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fourcorners == null) ? 0 : fourcorners.hashCode());
		result = prime * result + ((freq == null) ? 0 : freq.hashCode());
		result = prime * result + ((gakken == null) ? 0 : gakken.hashCode());
		result = prime * result + ((grade == null) ? 0 : grade.hashCode());
		result = prime * result + ((halpern == null) ? 0 : halpern.hashCode());
		result = prime * result + ((heisig == null) ? 0 : heisig.hashCode());
		result = prime * result + ((henshall == null) ? 0 : henshall.hashCode());
		result = prime * result + ((jisCode == null) ? 0 : jisCode.hashCode());
		result = prime * result + kanji;
		result = prime * result + Arrays.hashCode(kunyomi);
		result = prime * result + Arrays.hashCode(meanings);
		result = prime * result + ((nelson == null) ? 0 : nelson.hashCode());
		result = prime * result + Arrays.hashCode(onyomi);
		result = prime * result + ((spahn == null) ? 0 : spahn.hashCode());
		result = prime * result + ((strokes == null) ? 0 : strokes.hashCode());
		return result;
	}

	/**
	 * Joins the meanings with "; " as separator, where toString uses ':'.
	 */
	public final String toMeaningString() { return Util.join("; ", this.meanings); }

	/**
	 * Requires exactly the same runtime class, so an instance of a subclass never equals a plain
	 * Kanji. A nullable field matches only if both sides are null or both are equal. Arrays match
	 * element by element through Arrays.equals, with order counting.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Kanji other = (Kanji) obj;
		if (fourcorners == null) {
			if (other.fourcorners != null)
				return false;
		} else if (!fourcorners.equals(other.fourcorners))
			return false;
		if (freq == null) {
			if (other.freq != null)
				return false;
		} else if (!freq.equals(other.freq))
			return false;
		if (gakken == null) {
			if (other.gakken != null)
				return false;
		} else if (!gakken.equals(other.gakken))
			return false;
		if (grade == null) {
			if (other.grade != null)
				return false;
		} else if (!grade.equals(other.grade))
			return false;
		if (halpern == null) {
			if (other.halpern != null)
				return false;
		} else if (!halpern.equals(other.halpern))
			return false;
		if (heisig == null) {
			if (other.heisig != null)
				return false;
		} else if (!heisig.equals(other.heisig))
			return false;
		if (henshall == null) {
			if (other.henshall != null)
				return false;
		} else if (!henshall.equals(other.henshall))
			return false;
		if (jisCode == null) {
			if (other.jisCode != null)
				return false;
		} else if (!jisCode.equals(other.jisCode))
			return false;
		if (kanji != other.kanji)
			return false;
		if (!Arrays.equals(kunyomi, other.kunyomi))
			return false;
		if (!Arrays.equals(meanings, other.meanings))
			return false;
		if (nelson == null) {
			if (other.nelson != null)
				return false;
		} else if (!nelson.equals(other.nelson))
			return false;
		if (!Arrays.equals(onyomi, other.onyomi))
			return false;
		if (spahn == null) {
			if (other.spahn != null)
				return false;
		} else if (!spahn.equals(other.spahn))
			return false;
		if (strokes == null) {
			if (other.strokes != null)
				return false;
		} else if (!strokes.equals(other.strokes))
			return false;
		// Reached only when all fifteen compared fields match.
		return true;
	}
		
}
