/**
 * Static text tables. Each value in dialogueSpeakers and afterDialogueSpeakers is an index into
 * characterNames. afterDialogueSpeakers rows line up with afterDialogue rows, giving one speaker
 * per line.
 */
public final class GameText {

	/**
	 * Ten entries, each 1 or 2. dialogueSpeakers and dialogueLines both have six rows paired by
	 * row index, and every value in either speaker table is 0, 1 or 2, so only the first three of
	 * the five characterNames are referenced. The final modifier fixes only the array references;
	 * any caller can still change element values.
	 */
	public static final byte[]
			stepLengths = {1, 2, 1, 1, 1, 1, 1, 1, 2, 2};
	//dialogueLines 中每句对白的说话者（characterNames 的序号）
	public static final byte[][]
			dialogueSpeakers = {{0,1,0,1,0,1}, {0, 1, 0, 1, 0}, {0, 2, 0, 2, 0, 2}, {0, 1}, {0, 1, 0}, {0, 2, 0, 2, 0, 2}};
	//角色名称
	public static final String[]
			characterNames = {"石破天", "白自在", "龙木岛主", "守护之树 ", "食人族长老"};
	//剧情对白
	public static final String[][]
			dialogueLines = {{"白爷爷，我们回山庄同岛主辞行吧，好早些回去见婆婆和阿\u7407。",
							"你个小娃娃，不要耽误我去请教石洞内的武学秘籍！", "可石洞里的字已经塌毁了……",
							"这，太玄经怎么可能就这样毁了，我要去问岛主！", "……", "跟我去山庄！"},
					{"白爷爷，你怎么在这里？", "我在钻研这石壁上的太玄经……", "研究墙壁上那些小人吗？这里要塌了，我们快跑吧！",
							"也只好这样了，我去追龙木二位岛主了！我们山庄见吧。", "等等我……"},
					{"二位岛主，看到我白爷爷了没？", "白掌门已经回了山庄，石少侠，老夫二人是与你有事要谈。",
							"岛主请说。", "刚在石洞内与石少侠过招意犹未尽，老夫二人想再与你切磋一番，不知可否……？",
							"打架吗……？", "接招！"},
					{"可找到你了，白爷爷……", "……"},
					{"爷爷，不要跑了！", "这石洞内的武功秘籍必然有它的独到之处，你快随我去石洞内再参详一番！",
							"又要去石洞……"},
					{"岛主，又是你们？", "老夫二人一生沉迷武学，这石洞守了多年，却不如你这毛头小子！",
							"岛主……", "这太玄经怎会被你使得如此出神入化，我二人之力一定可破！看招！"}};
	//石破天跟随白掌门的台词
	public static final String[]
			followLine = {"好吧，去追爷爷！"};
	//afterDialogue 中每句对白的说话者（characterNames 的序号）
	public static final byte[][]
			afterDialogueSpeakers = {{0, 0}, {2, 0, 2}, {0, 2, 0, 2, 0, 2, 0}};
	//石壁前的对白
	public static final String[][]
			afterDialogue = {{"咦，这石壁上的画真是可爱得紧啊，好像小人在耍剑一般！", "我来学学看罢！"},
					{"莫非刚才石帮主用的便是这石壁上的太玄经？", "咦，怎么感觉全身内力如此充沛，我再跟着学学看！",
							"石帮主如此全神贯注，你我二人也来领教领教吧！"},
					{"这是怎么回事，充满了力量！山洞为何在摇晃？", "咳咳……石帮主果然乃惊世奇才，这石壁上的太玄经短短时间就已领悟。老夫二人苦心几十年也未曾参悟阿！", "太玄经？",
							"刚刚帮主使这绝技时，这山洞已经被震得摇晃了，看样子马上就要塌了，我们还是换个地方说吧。", "怎么会这样？我只是……", "石庄主不要过谦了，走吧！", "好吧，出去再说！"}};
	//提示对白
	public static final String[]
			hintTexts = {"使用方向键左、右和数字键4/6，进行移动。确定键、数字键5进行攻击。逃出山洞，不要让石头追到。",
					"使用数字键2跳跃，在跳跃过程中再次按键，可进行二次跳跃。", "跳跃抓住套索，利用套索爬上石壁。", "靠近石柱使用确定键或数字键5键抓住物体，方向键左右和数字键4/6移动物体。"};
}
