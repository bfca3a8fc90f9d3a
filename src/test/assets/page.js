document.title = "asset page";
