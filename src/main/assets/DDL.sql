CREATE TABLE IF NOT EXISTS tbl_history_numbers (id INTEGER PRIMARY KEY AUTOINCREMENT, dataid INTEGER, color TEXT, number INTEGER);
CREATE TABLE IF NOT EXISTS tbl_history_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, dataid INTEGER, level INTEGER, count INTEGER, award INTEGER);
CREATE TABLE IF NOT EXISTS tbl_history_change (id INTEGER PRIMARY KEY, period INTEGER, reason TEXT, modify TEXT, ischange INTEGER);
CREATE TABLE IF NOT EXISTS tbl_forecast_news (id INTEGER PRIMARY KEY, title TEXT, content TEXT, biko TEXT, type INTEGER, isdelete INTEGER, modify TEXT, drawable TEXT, link TEXT);
CREATE TABLE IF NOT EXISTS tbl_forcast_params (id INTEGER PRIMARY KEY AUTOINCREMENT, createdate TEXT, type INTEGER, iscurrent INTEGER DEFAULT 0, isoverridden INTEGER DEFAULT 0, association INTEGER, generation INTEGER, mutaterate REAL, crossrate REAL, fixrate REAL);
CREATE TABLE IF NOT EXISTS tbl_plans_forecast (id INTEGER PRIMARY KEY AUTOINCREMENT, sourcetype INTEGER, createdate TEXT, lttype TEXT, score REAL, paramid INTEGER, period INTEGER, awardlevel INTEGER DEFAULT 0, ballhits INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS tbl_plans_forecast_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, planid INTEGER, color TEXT, number INTEGER);
CREATE TABLE IF NOT EXISTS tbl_plans_bought (id INTEGER PRIMARY KEY AUTOINCREMENT, sourcetype INTEGER, createdate TEXT, lttype TEXT, score REAL, count INTEGER, period INTEGER, multiple INTEGER, followups INTEGER, zhuijia INTEGER, userId TEXT, paramsid INTEGER, awardlevel INTEGER DEFAULT 0, ballhits INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS tbl_plans_bought_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, planid INTEGER, color TEXT, number INTEGER, isdan INTEGER);
CREATE TABLE IF NOT EXISTS tbl_plans_favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, sourcetype INTEGER, createdate TEXT, lttype TEXT, score REAL, count INTEGER);
CREATE TABLE IF NOT EXISTS tbl_plans_favorite_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, planid INTEGER, color TEXT, number INTEGER);
CREATE TABLE IF NOT EXISTS tbl_plans_lucky (id INTEGER PRIMARY KEY AUTOINCREMENT, luckyconfigid INTEGER, createdate TEXT, lttype TEXT, score REAL);
CREATE TABLE IF NOT EXISTS tbl_plans_lucky_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, planid INTEGER, color TEXT, number INTEGER);
CREATE TABLE IF NOT EXISTS tbl_lucky_config (id INTEGER PRIMARY KEY AUTOINCREMENT, realname TEXT, gender TEXT, cellphone TEXT, birthday TEXT, job TEXT, favor INTEGER);
CREATE TABLE IF NOT EXISTS tbl_lottery_cart (id INTEGER PRIMARY KEY AUTOINCREMENT, sourcetype INTEGER, createdate TEXT, lttype TEXT, score REAL, count INTEGER, period INTEGER, paramsid INTEGER, multiple INTEGER, followups INTEGER);
CREATE TABLE IF NOT EXISTS tbl_lottery_cart_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, planid INTEGER, color TEXT, number INTEGER, isdan INTEGER);
CREATE TABLE IF NOT EXISTS tbl_plan_statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, sourcetypegroup INTEGER, count INTEGER, awardcount INTEGER, sumaward INTEGER, maxaward INTEGER, bigawardcount INTEGER, hitratio REAL, returnrate REAL, ballhits REAL, UNIQUE (type, sourcetypegroup));
CREATE TABLE IF NOT EXISTS tbl_history_data (id INTEGER PRIMARY KEY AUTOINCREMENT, period INTEGER, opendate TEXT, lttype TEXT)
