#!/usr/bin/env python3
"""Builds src/main/assets/oxford_american.sqlite from the project's own small invented sample.

Also writes stubs/data/entries.json: the entries the database holds uncached (status 0, or
dict != 'oxford'), which the stand-in content server (stubs/ContentServer.java) answers with.

Columns the app decrypts are stored as AES-256-CBC (zero IV, PKCS7) Base64 of the text, with the
key Contants.KEY_CIPHER, like utils/AES256Cipher.

Run from the repository root or anywhere: python3 db/make_db.py
"""
import base64
import json
import os
import sqlite3

from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes

KEY = b"aE7kQ2mZp9Lx4Rt8Vw1Nc6Hy3Bd5Gf0J"
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DB_PATH = os.path.join(ROOT, "src", "main", "assets", "oxford_american.sqlite")
ENTRIES_PATH = os.path.join(ROOT, "stubs", "data", "entries.json")


def enc(text):
    padder = padding.PKCS7(128).padder()
    data = padder.update(text.encode("utf-8")) + padder.finalize()
    encryptor = Cipher(algorithms.AES(KEY), modes.CBC(bytes(16))).encryptor()
    return base64.b64encode(encryptor.update(data) + encryptor.finalize()).decode("ascii")


# The 13 tables of DatabaseHelper.onCreate, as its CREATE strings spell them.
APP_TABLES = [
    "CREATE TABLE oauth2_access_token(id INTEGER PRIMARY KEY AUTOINCREMENT,expires TEXT,code TEXT,created TEXT);",
    "CREATE TABLE favourite_es(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);",
    "CREATE TABLE favourite_se(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);",
    "CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);",
    "CREATE TABLE recent_es(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);",
    "CREATE TABLE recent_se(id INTEGER PRIMARY KEY AUTOINCREMENT,word_id INTEGER);",
    "CREATE TABLE ads(id INTEGER PRIMARY KEY AUTOINCREMENT,open_app INTEGER,open_video INTEGER,open_banner_footer INTEGER, app_open_ads INTEGER);",
    "CREATE TABLE record(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,path TEXT,duration TEXT, status INTEGER, created TEXT );",
    "CREATE TABLE hits(id INTEGER PRIMARY KEY AUTOINCREMENT,video INTEGER,post INTEGER );",
    "CREATE TABLE favourite_culture(id INTEGER PRIMARY KEY AUTOINCREMENT,culture_id INTEGER);",
    "CREATE TABLE favourite_thesaurus(id INTEGER PRIMARY KEY AUTOINCREMENT,thesaurus_id INTEGER);",
    "CREATE TABLE favourite_collocations(id INTEGER PRIMARY KEY AUTOINCREMENT,collocations_id INTEGER);",
    "CREATE TABLE recent_collocations(id INTEGER PRIMARY KEY AUTOINCREMENT,collocations_id INTEGER);",
]

CONTENT_TABLES = [
    "CREATE TABLE android_metadata (locale TEXT);",
    "CREATE TABLE word(id INTEGER PRIMARY KEY, word TEXT, spelling TEXT, bre TEXT, ame TEXT, status INTEGER NOT NULL DEFAULT 0, code TEXT, type TEXT, imgs TEXT, context TEXT, oxford TEXT, dict TEXT, brex TEXT, amex TEXT);",
    "CREATE TABLE collocations(id INTEGER PRIMARY KEY, word TEXT, code TEXT, type TEXT, bre TEXT, ame TEXT, status INTEGER NOT NULL DEFAULT 0, context TEXT);",
    "CREATE TABLE culture(id INTEGER PRIMARY KEY, word TEXT, code TEXT, type TEXT, bre TEXT, ame TEXT, status INTEGER NOT NULL DEFAULT 0, context TEXT);",
    "CREATE TABLE thesaurus(id INTEGER PRIMARY KEY, word TEXT, code TEXT);",
    "CREATE TABLE thesaurus_word(id INTEGER PRIMARY KEY, thesaurus_id INTEGER NOT NULL, groups TEXT, title TEXT, code TEXT, context TEXT, status INTEGER NOT NULL DEFAULT 0);",
    "CREATE TABLE topic(id INTEGER PRIMARY KEY, name TEXT, code TEXT, word TEXT, status INTEGER NOT NULL DEFAULT 0);",
    "CREATE TABLE topic_word(id INTEGER PRIMARY KEY, word_id INTEGER NOT NULL, topic_id INTEGER NOT NULL, topic_name TEXT, word TEXT, code TEXT, status INTEGER NOT NULL DEFAULT 0);",
    "CREATE TABLE test_category(id INTEGER PRIMARY KEY, name TEXT, code TEXT, parent_id INTEGER NOT NULL DEFAULT 0);",
    "CREATE TABLE test_unit(id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, title TEXT, code TEXT, content TEXT, type TEXT, score TEXT);",
    "CREATE TABLE alphabet(id INTEGER PRIMARY KEY, word TEXT, type TEXT, pronunciation TEXT);",
]

# ---------------------------------------------------------------- words
# (id, word, code, type, spelling, definitions [(def, example)], picture or "", see-also code,
#  context cached?, oxford cached?)
# imgs of a word without a picture: the fixed value the top-words query leaves out.
NO_PICTURE = "xYAofUYuVdWAHmMYqW1ufg=="
WORDS = [
    (1, "apple", "apple_1", "noun", "/ˈæpəl/",
     [("a round fruit with red, green or yellow skin and firm white flesh", "She ate an apple after lunch.")],
     "apple.png", "tree_1", True, True),
    (2, "book", "book_1", "noun", "/bʊk/",
     [("a set of printed pages fastened together inside a cover", "He is reading a book about birds."),
      ("a written work published as a book or an e-book", "Her first book came out last year.")],
     "book.png", "read_1", False, False),
    (3, "run", "run_1", "verb", "/rʌn/",
     [("to move fast on foot, with both feet off the ground for a moment at each step", "The children ran to the door."),
      ("to manage a business or an activity", "She runs a small bakery.")],
     "", "house_1", True, False),
    (4, "happy", "happy_1", "adjective", "/ˈhæpi/",
     [("feeling or showing pleasure", "You look very happy today.")],
     "", "apple_1", False, True),
    (5, "water", "water_1", "noun", "/ˈwɔtər/",
     [("the clear liquid that falls as rain and is in rivers, lakes and seas", "Can I have a glass of water?")],
     "water.png", "apple_1", True, False),
    (6, "house", "house_1", "noun", "/haʊs/",
     [("a building for people to live in, usually for one family", "They bought a house near the park.")],
     "house.png", "book_1", False, False),
    (7, "read", "read_1", "verb", "/rid/",
     [("to look at and understand written words", "I read the newspaper every morning.")],
     "", "book_1", False, False),
    (8, "tree", "tree_1", "noun", "/tri/",
     [("a tall plant with a wooden trunk and branches", "An old tree stands in the garden.")],
     "tree.png", "apple_1", True, False),
]


def audio(word, accent):
    return "%s__%s_1.mp3" % (word, accent)


def word_entry(w):
    wid, word, code, typ, spelling, senses, pic, see, _, _ = w
    html = ['<div class="entry" id="%s">' % code,
            '<div class="top-g"><h1 class="h">%s</h1> <span class="pos">%s</span></div>' % (word, typ),
            '<div class="pron-g"><span class="phon">%s</span> '
            '<div class="sound audio_play_button pron-us" data-src-mp3="%s" title="%s pronunciation American"></div></div>'
            % (spelling, audio(word, "us"), word),
            '<ol class="senses">']
    for d, x in senses:
        html.append('<li class="sense"><span class="def">%s</span> <span class="x">%s</span></li>' % (d, x))
    html.append('</ol>')
    if pic:
        html.append('<div class="pic"><a href="/img/%s"><img src="%s" alt="%s"></a> '
                    '<span class="pic-link" onclick="CallImage(\'%s\')">See picture</span></div>' % (pic, pic, word, pic))
    see_word = [x for x in WORDS if x[2] == see][0][1]
    html.append('<div class="xrefs">See also <a href="/definition/american_english/%s">%s</a></div>' % (see, see_word))
    html.append('</div>')
    return "\n".join(html)


def oxford_entry(w):
    wid, word, code, typ, spelling, senses, pic, see, _, _ = w
    html = ['<div class="entry oxford" id="ox_%s">' % code,
            '<h2 class="h">%s</h2> <span class="pos">%s</span> <span class="phon">%s</span>' % (word, typ, spelling),
            '<span class="sound" data-src-mp3="%s" title="British"></span>' % audio(word, "gb"),
            '<span class="sound" data-src-mp3="%s" title="American"></span>' % audio(word, "us"),
            '<p class="def">%s</p>' % senses[0][0]]
    if pic:
        html.append('<a href="/img/%s"><img src="%s" alt="%s"></a>' % (pic, pic, word))
    html.append('<p>See also <a href="/dictionary/%s">%s</a></p>' % (see, see))
    html.append('</div>')
    return "\n".join(html)


# ---------------------------------------------------------------- collocations
# (id, word, code, type, bre file, ame file, cached?, [(collocation, example)])
COLLOCATIONS = [
    (1, "decision", "decision_c", "noun", "decision_gb.mp3", "decision_us.mp3", True,
     [("make a decision", "We need to make a decision by Friday."),
      ("a difficult decision", "It was a difficult decision for the family.")]),
    (2, "rain", "rain_c", "noun", "rain_gb.mp3", "rain_us.mp3", False,
     [("heavy rain", "Heavy rain fell all night."),
      ("light rain", "There was light rain in the morning.")]),
    (3, "mistake", "mistake_c", "noun", "mistake_gb.mp3", "mistake_us.mp3", False,
     [("make a mistake", "Everyone makes mistakes."),
      ("a big mistake", "Leaving early was a big mistake.")]),
]


def collocations_entry(c):
    cid, word, code, typ, bre, ame, _, items = c
    html = ['<div class="entry coll" id="%s">' % code,
            '<h1 class="hwd">%s</h1> <span class="pos">%s</span>' % (word, typ),
            '<span class="speaker brefile" data-src-mp3="bre/%s"></span>' % bre,
            '<span class="speaker amefile" data-src-mp3="ame/%s"></span>' % ame,
            '<ul class="collocations">']
    for col, x in items:
        html.append('<li><span class="colloc">%s</span> <span class="example">%s</span></li>' % (col, x))
    html.append('</ul>')
    html.append('<p class="src">From Longman Dictionary of Contemporary English</p>')
    html.append('</div>')
    return "\n".join(html)


# ---------------------------------------------------------------- culture
# (id, word, code, type, bre "dir/file.mp3", ame "dir/file.mp3", cached?, text, picture)
CULTURE = [
    (1, "Thanksgiving", "thanksgiving", "noun", "bre/thanksgiving_gb.mp3", "ame/thanksgiving_us.mp3", True,
     "a public holiday in the US on the fourth Thursday of November, when families share a large meal",
     "thanksgiving.png"),
    (2, "Fourth of July", "fourth-of-july", "noun", "bre/fourth_of_july_gb.mp3", "ame/fourth_of_july_us.mp3", False,
     "the day in the US when people celebrate the country's independence, often with fireworks and parades",
     "fireworks.png"),
    (3, "Route 66", "route-66", "noun", "bre/route_66_gb.mp3", "ame/route_66_us.mp3", False,
     "an old road that crossed the US from Chicago to Los Angeles, now remembered in songs and films",
     ""),
]


def culture_entry(c):
    cid, word, code, typ, bre, ame, _, text, pic = c
    html = ['<div class="entry culture" id="%s">' % code,
            '<h1 class="hwd">%s</h1> <span class="pos">%s</span>' % (word, typ),
            '<span class="speaker brefile" data-src-mp3="%s"></span>' % bre,
            '<span class="speaker amefile" data-src-mp3="%s"></span>' % ame,
            '<p class="def">%s</p>' % text]
    if pic:
        html.append('<img src="%s" alt="%s" onclick="CallImage(\'%s\')">' % (pic, word, pic))
    html.append('<p class="src">From Longman Dictionary of Contemporary English</p>')
    html.append('</div>')
    return "\n".join(html)


# ---------------------------------------------------------------- thesaurus
# thesaurus: (id, word, code); senses: (id, thesaurus_id, groups, title, code, cached?, synonyms)
THESAURUS = [(1, "happy", "happy_t"), (2, "big", "big_t"), (3, "fast", "fast_t")]
THESAURUS_WORD = [
    (1, 1, "adjective", "happy (feeling pleasure)", "happy_t_1", True, ["glad", "pleased", "cheerful", "delighted"]),
    (2, 1, "adjective", "happy (satisfied)", "happy_t_2", True, ["content", "satisfied"]),
    (3, 2, "adjective", "big (large in size)", "big_t_1", False, ["large", "huge", "enormous"]),
    (4, 2, "adjective", "big (important)", "big_t_2", False, ["important", "major", "serious"]),
    (5, 3, "adjective", "fast (moving quickly)", "fast_t_1", False, ["quick", "rapid", "speedy"]),
]


def thesaurus_entry(s):
    sid, tid, groups, title, code, _, syns = s
    word = [t for t in THESAURUS if t[0] == tid][0][1]
    html = ('<div class="entry thes" id="%s"><h2>%s</h2><span class="pos">%s</span><p class="syn">%s</p>'
            % (code, title, groups, ", ".join(syns)))
    for w in WORDS:
        if w[1] == word:
            html += '<p>Compare <a href="/dictionary/%s">%s</a></p>' % (w[2], word)
    return html + '</div>'


# ---------------------------------------------------------------- topics
# (id, name, code, word) ; topic words by word id
TOPICS = [(1, "Food and drink", "food-and-drink", "apple", [1, 5]),
          (2, "Home", "home", "house", [6, 2, 7])]

# ---------------------------------------------------------------- tests
TEST_CATEGORY = [
    (1, "Study Centre", "study-centre", 0),
    (2, "Pronunciation", "pronunciation", 0),
    (3, "Exam Practice", "exam-practice", 0),
    (4, "Vocabulary", "vocabulary", 1),
    (5, "Grammar", "grammar", 1),
    (6, "Vowel sounds", "vowel-sounds", 2),
    (7, "Word stress", "word-stress", 2),
    (8, "Reading", "reading", 3),
    (9, "Listening", "listening", 3),
    (10, "Everyday words", "everyday-words", 4),
    (11, "Verb tenses", "verb-tenses", 5),
    (12, "Vowels", "vowels", 6),
    (13, "Stress patterns", "stress-patterns", 7),
    (14, "Notices", "notices", 8),
    (15, "Conversations", "conversations", 9),
]


def quiz(question, options, answer):
    html = ['<div class="question"><p>%s</p><ul class="options">' % question]
    for o in options:
        html.append('<li><label><input type="radio" name="q" value="%s" data-correct="%s"> %s</label></li>'
                    % (o, "1" if o == answer else "0", o))
    html.append('</ul></div>')
    return "".join(html)


TEST_UNIT = [
    (1, 10, "Fruit words", "fruit-words", quiz("Which word names a fruit?", ["apple", "table", "run"], "apple")),
    (2, 10, "Around the house", "around-the-house", quiz("Where do people live?", ["a house", "a tree", "a book"], "a house")),
    (3, 11, "Present simple", "present-simple", quiz("She ___ a book every week.", ["read", "reads", "reading"], "reads")),
    (4, 11, "Past simple", "past-simple", quiz("Yesterday they ___ to school.", ["run", "ran", "runs"], "ran")),
    (5, 12, "Short i and long ee", "short-i-long-ee", quiz("Which word has the long ee sound?", ["tree", "sit", "big"], "tree")),
    (6, 13, "Two-syllable nouns", "two-syllable-nouns", quiz("Where is the stress in 'water'?", ["WA-ter", "wa-TER"], "WA-ter")),
    (7, 14, "A short notice", "a-short-notice", '<div class="text"><p>The library opens at nine. Please return books on time.</p></div>'
     + quiz("When does the library open?", ["at eight", "at nine", "at ten"], "at nine")),
    (8, 15, "At the shop", "at-the-shop", '<div class="audio" data-src-mp3="apple__us_1.mp3"></div>'
     + quiz("What does the speaker want?", ["an apple", "some water", "a book"], "an apple")),
]

ALPHABET = [
    (1, "a", "vowel", "/eɪ/ as in apple and able"),
    (2, "b", "consonant", "/bi/ as in book and baby"),
    (3, "c", "consonant", "/si/ as in cat and city"),
]


def main():
    os.makedirs(os.path.dirname(DB_PATH), exist_ok=True)
    if os.path.exists(DB_PATH):
        os.remove(DB_PATH)
    db = sqlite3.connect(DB_PATH)
    db.execute("PRAGMA page_size = 1024")
    for ddl in APP_TABLES + CONTENT_TABLES:
        db.execute(ddl)
    db.execute("INSERT INTO android_metadata VALUES (?)", ("en_US",))

    entries = {"word": {}, "oxford": {}, "collocations": {}, "culture": {}, "thesaurus": {}}

    for w in WORDS:
        wid, word, code, typ, spelling, senses, pic, see, cached, ox_cached = w
        context = word_entry(w)
        oxford = oxford_entry(w)
        db.execute("INSERT INTO word(id,word,spelling,bre,ame,status,code,type,imgs,context,oxford,dict,brex,amex)"
                   " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                   (wid, word, enc(spelling.strip("/")), enc(audio(word, "gb")), enc(audio(word, "us")), 1 if cached else 0,
                    enc(code), enc(typ), enc(pic) if pic else NO_PICTURE, context if cached else "", oxford if ox_cached else "",
                    "oxford" if ox_cached else "", enc(audio(word, "gb")), enc(audio(word, "us"))))
        if not cached:
            entries["word"][code] = context
        if not ox_cached:
            entries["oxford"][code] = oxford

    for c in COLLOCATIONS:
        cid, word, code, typ, bre, ame, cached, _ = c
        context = collocations_entry(c)
        db.execute("INSERT INTO collocations(id,word,code,type,bre,ame,status,context) VALUES (?,?,?,?,?,?,?,?)",
                   (cid, word, enc(code), enc(typ), enc(bre), enc(ame), 1 if cached else 0, context if cached else ""))
        if not cached:
            entries["collocations"][str(cid)] = context

    for c in CULTURE:
        cid, word, code, typ, bre, ame, cached, _, _ = c
        context = culture_entry(c)
        db.execute("INSERT INTO culture(id,word,code,type,bre,ame,status,context) VALUES (?,?,?,?,?,?,?,?)",
                   (cid, word, enc(code), enc(typ), enc(bre), enc(ame), 1 if cached else 0, context if cached else ""))
        if not cached:
            entries["culture"][code] = context

    for tid, word, code in THESAURUS:
        db.execute("INSERT INTO thesaurus(id,word,code) VALUES (?,?,?)", (tid, word, enc(code)))
    for s in THESAURUS_WORD:
        sid, tid, groups, title, code, cached, _ = s
        context = thesaurus_entry(s)
        db.execute("INSERT INTO thesaurus_word(id,thesaurus_id,groups,title,code,context,status) VALUES (?,?,?,?,?,?,?)",
                   (sid, tid, groups, title, enc(code), context if cached else "", 1 if cached else 0))
        if not cached:
            entries["thesaurus"].setdefault(str(tid), []).append(
                {"id": str(sid), "groups": groups, "title": title, "code": code, "context": context})

    tw_id = 0
    for tid, name, code, word, word_ids in TOPICS:
        db.execute("INSERT INTO topic(id,name,code,word,status) VALUES (?,?,?,?,?)",
                   (tid, enc(name), enc(code), enc(word), 1))
        for wid in word_ids:
            w = [x for x in WORDS if x[0] == wid][0]
            tw_id += 1
            db.execute("INSERT INTO topic_word(id,word_id,topic_id,topic_name,word,code,status) VALUES (?,?,?,?,?,?,?)",
                       (tw_id, wid, tid, enc(name), enc(w[1]), enc(w[2]), 1))

    for cid, name, code, parent in TEST_CATEGORY:
        db.execute("INSERT INTO test_category(id,name,code,parent_id) VALUES (?,?,?,?)", (cid, enc(name), code, parent))
    for uid, cat, title, code, content in TEST_UNIT:
        db.execute("INSERT INTO test_unit(id,category_id,title,code,content,type,score) VALUES (?,?,?,?,?,?,?)",
                   (uid, cat, enc(title), enc(code), enc(content), "quiz", "0"))

    for aid, word, typ, pron in ALPHABET:
        db.execute("INSERT INTO alphabet(id,word,type,pronunciation) VALUES (?,?,?,?)", (aid, enc(word), typ, pron))

    db.commit()
    db.execute("PRAGMA user_version = 1")
    db.execute("VACUUM")
    db.close()

    os.makedirs(os.path.dirname(ENTRIES_PATH), exist_ok=True)
    with open(ENTRIES_PATH, "w", encoding="utf-8") as f:
        entries = dict([("_comment", "Written by db/make_db.py: the entries the asset database holds uncached.")]
                       + list(entries.items()))
        json.dump(entries, f, ensure_ascii=False, indent=1)
        f.write("\n")
    print("wrote %s (%d bytes) and %s" % (DB_PATH, os.path.getsize(DB_PATH), ENTRIES_PATH))


if __name__ == "__main__":
    main()
