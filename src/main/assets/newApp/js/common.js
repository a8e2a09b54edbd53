// 各网页共用：服务器地址、用户参数、提交申请
// 服务器地址由应用通过myObj.getServer()给出(与Constants.SERVER相同)，否则用默认地址
var SERVER = (window.myObj && myObj.getServer) ? myObj.getServer() : "203.0.113.5";

function param(name) {
	var m = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
	return m ? decodeURIComponent(m[1]) : "";
}

// 以表单POST到后台，带上网址里的用户(uname或uphone)和密码(upwd)
function post(path, fields, done) {
	fields.uname = param("uname");
	fields.uphone = param("uphone");
	fields.upwd = param("upwd");
	var body = [];
	for (var k in fields) {
		body.push(encodeURIComponent(k) + "=" + encodeURIComponent(fields[k]));
	}
	var xhr = new XMLHttpRequest();
	xhr.open("POST", "http://" + SERVER + "/TPtest/index.php?s=" + path);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	xhr.onload = function () {
		done(JSON.parse(xhr.responseText));
	};
	xhr.onerror = function () {
		say("请检查你的网络是否连接");
	};
	xhr.send(body.join("&"));
}

// 在页面里显示提示(应用的WebView不显示alert)
var note;
function say(text) {
	if (!note) note = el("p");
	note.textContent = text;
}

function el(tag, text) {
	var e = document.createElement(tag);
	if (text) e.textContent = text;
	document.body.appendChild(e);
	return e;
}

// 标题和返回链接，back为点击返回时调用的函数
function page(title, back) {
	document.title = title;
	el("a", "返回").onclick = back;
	el("h2", title);
}

function home() {
	myObj.HtmlcallJavaHome();
}

// 每个名称一个输入框
function inputs(names) {
	return names.map(function (n) {
		el("label", n);
		return el("input");
	});
}

// 申请服务：slug为服务，subslug为所选，content为名称/值
function apply(slug, subslug, content) {
	post("/Home/Cmd/postRequest", { slug: slug, subslug: subslug, content: JSON.stringify(content) }, function (r) {
		if (r.status == 0) {
			say("申请成功");
			myObj.HtmlcallJavaService();
		} else {
			say(r.info);
		}
	});
}

// 选一项并填写公司信息的服务页
function formPage(slug, choices, names) {
	page(slug, home);
	var select = el("select");
	choices.forEach(function (c) { select.appendChild(new Option(c, c)); });
	var values = inputs(names);
	el("button", "提交申请").onclick = function () {
		apply(slug, select.value, names.map(function (n, i) { return { name: n, value: values[i].value }; }));
	};
}

// 勾选所需项目的服务页，所选项目没有值
function itemPage(slug, items) {
	page(slug, home);
	var boxes = items.map(function (item) {
		var label = el("label", item);
		var box = document.createElement("input");
		box.type = "checkbox";
		label.insertBefore(box, label.firstChild);
		return box;
	});
	el("button", "提交申请").onclick = function () {
		var chosen = [];
		boxes.forEach(function (b, i) { if (b.checked) chosen.push({ name: items[i], value: "" }); });
		if (chosen.length == 0) { say("请选择服务项目"); return; }
		apply(slug, slug, chosen);
	};
}
